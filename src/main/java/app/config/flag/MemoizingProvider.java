/*
 * Computes the delegate's value once, on the first getValue, and returns that value from then on;
 * a null result is kept like any other.
 */
package app.config.flag;

import java.util.Objects;

public final class MemoizingProvider<T> implements Provider<T> {

    private final Provider<T> delegate;
    private volatile boolean initialized;
    private T value;

    public MemoizingProvider(Provider<T> delegate) {
        this.delegate = Objects.requireNonNull(delegate);
    }

    @Override
    public final T getValue() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    this.value = this.delegate.getValue();
                    // Set only after value is stored: the volatile write publishes value, so a
                    // thread that reads initialized as true outside the lock also sees it. If the
                    // delegate throws, the flag stays false and the next call tries again.
                    this.initialized = true;
                }
            }
        }
        return this.value;
    }
}
