/*
 * Empty interface for message descriptions; RawMessageInfo implements it.
 */
package app.config.flag;

public interface MessageInfo {
}
