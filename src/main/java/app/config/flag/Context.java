/*
 * Holds a mutable Snapshot, the name-keyed state map, created empty for each Context.
 */
package app.config.flag;

public final class Context {

    public Snapshot state = new Snapshot();
}
