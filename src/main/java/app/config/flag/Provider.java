/*
 * Supplies a value of type T on each getValue call; MemoizingProvider caches one.
 */
package app.config.flag;

public interface Provider<T> {

    T getValue();
}
