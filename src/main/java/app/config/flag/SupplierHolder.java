package app.config.flag;

import androidx.navigation.fragment.R$id;

public final class SupplierHolder implements Provider<Config> {

    public static final SupplierHolder INSTANCE = new SupplierHolder();
    public final Provider<Config> delegate;

    public SupplierHolder() {
        ConfigImpl configImpl = new ConfigImpl();
        MemoizingProvider<Config> supplier = new MemoizingProvider<>(configImpl);
        this.delegate = R$id.u0(supplier);
    }

    @Override
    public final Config getValue() {
        return this.delegate.getValue();
    }
}
