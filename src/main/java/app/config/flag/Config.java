/*
 * Marker interface with no members; ConfigImpl implements it.
 */
package app.config.flag;

public interface Config {
}
