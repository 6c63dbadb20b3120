/*
 * Holds one shared instance, created when the class loads and returned by getDefaultInstance.
 */
package app.config.flag;

public final class ValueMessage {

    private static final ValueMessage DEFAULT_INSTANCE = new ValueMessage();

    public static ValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
