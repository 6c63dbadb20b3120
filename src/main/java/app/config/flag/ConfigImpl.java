/*
 * A Config that is its own Provider: getValue always returns this instance.
 */
package app.config.flag;

public final class ConfigImpl implements Config, Provider<Config> {

    @Override
    public final Config getValue() {
        return this;
    }
}
