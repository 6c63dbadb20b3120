/*
 * Empty final class; Rule.apply takes one as its first parameter.
 */
package app.config.flag;

public final class Phase {
}
