/*
 * Singleton Config provider that forwards every getValue call to a MemoizingProvider wrapping one
 * ConfigImpl, built when the holder is constructed.
 */
package app.config.flag;

public final class SupplierHolder implements Provider<Config> {

    public static final SupplierHolder INSTANCE = new SupplierHolder();
    public final Provider<Config> delegate;

    public SupplierHolder() {
        this.delegate = new MemoizingProvider<>(new ConfigImpl());
    }

    @Override
    public final Config getValue() {
        return this.delegate.getValue();
    }
}
