/*
 * Lite message holding two nested value messages, an int and a boolean, each with its own presence
 * bit in bitField. Each static setter writes a field and sets its bit: int 1, first 2, second 4,
 * enabled 8. The has methods test those bits. The nested getters substitute the value type's
 * default instance when the field is null. dispatch answers the runtime's one-based operation
 * codes, and the static block registers the shared default instance at class load.
 */
package app.config.flag;

public final class ConfigMessage extends MessageLite<ConfigMessage, ConfigBuilder> implements MessageOrBuilder {

    private static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    private ValueMessage first;
    private ValueMessage second;
    private int bitField;
    private int intValue;
    private boolean enabled;

    public static void setFirst(ConfigMessage message, ValueMessage value) {
        message.first = value;
        // The presence bit is set even when the value stored is null.
        message.bitField |= 2;
    }

    public static void setSecond(ConfigMessage message, ValueMessage value) {
        message.second = value;
        message.bitField |= 4;
    }

    public static void setIntValue(ConfigMessage message, int value) {
        message.bitField |= 1;
        message.intValue = value;
    }

    public static void setEnabled(ConfigMessage message, boolean value) {
        message.bitField |= 8;
        message.enabled = value;
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dispatch(int operation, Object arg0, Object arg1) {
        // operation codes are one-based
        switch (operation - 1) {

            // Operation code 1 yields byte 1.
            case 0:
                return (byte) 1;
            // Operation code 3 lands here after the subtraction and returns the schema info.
            // MessageInfoFactory requests exactly this by dispatching 3.
            case 2:
                Object[] objects = new Object[]{"", "", "", "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            // Operation code 2 and any code outside 1 to 6 fall through to null.
            default:
                return null;
        }
    }

    public final boolean hasIntValue() {
        return (this.bitField & 1) != 0;
    }

    public final int getIntValue() {
        return this.intValue;
    }

    public final ValueMessage getFirst() {
        ValueMessage value = this.first;
        // An unset field reads as the default instance, so callers never receive null from this
        // getter.
        if (value == null) {
            value = ValueMessage.getDefaultInstance();
        }

        return value;
    }

    public final ValueMessage getSecond() {
        ValueMessage value = this.second;
        if (value == null) {
            value = ValueMessage.getDefaultInstance();
        }

        return value;
    }

    public final boolean hasSecond() {
        return (this.bitField & 4) != 0;
    }

    public final boolean hasEnabled() {
        return (this.bitField & 8) != 0;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }


    static {
        // Registration runs once at class load, so the default instance can be looked up by class
        // before any instance is built here.
        MessageLite.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }
}
