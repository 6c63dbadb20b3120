package app.config.flag;

import java.util.Objects;

public final class SupplierHolder implements Provider<Config> {

    public static final SupplierHolder INSTANCE = new SupplierHolder();
    public final Provider<Config> delegate;

    public SupplierHolder() {
        ConfigImpl configImpl = new ConfigImpl();
        MemoizingProvider<Config> supplier = new MemoizingProvider<>(configImpl);
        this.delegate = Objects.requireNonNull(supplier);
    }

    @Override
    public final Config getValue() {
        return this.delegate.getValue();
    }
}
