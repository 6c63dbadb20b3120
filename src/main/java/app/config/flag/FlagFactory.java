/*
 * Empty final class; each Flag keeps a reference to one.
 */
package app.config.flag;

public final class FlagFactory {
}
