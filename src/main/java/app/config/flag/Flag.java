/*
 * A named flag with a default value, tied to the FlagFactory that made it.
 */
package app.config.flag;

public abstract class Flag {

    public final FlagFactory factory;
    public final String name;
    public final Object defaultValue;

    public Flag(FlagFactory factory, String name, Object defaultValue) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Each subclass converts a raw value into its own type here.
     */
    public abstract Object parseValue(Object value);
}
