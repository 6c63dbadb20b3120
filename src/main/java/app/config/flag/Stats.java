/*
 * Message type with no fields that answers MessageLite's dispatch codes and registers its one
 * default instance as its class initializes.
 */
package app.config.flag;

public final class Stats extends MessageLite<Stats, StatsBuilder> implements MessageOrBuilder {

    private static final Stats DEFAULT_INSTANCE = new Stats();

    public static Stats getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int operation, Object arg0, Object arg1) {
        // operation codes are one-based
        switch (operation - 1) {
            // createBuilder's code 5 lands on case 4, a fresh StatsBuilder; code 4 lands on case
            // 3, a new Stats.
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[0]);
            case 3:
                return new Stats();
            case 4:
                return new StatsBuilder();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        // Runs after DEFAULT_INSTANCE is assigned, since static initializers run in text order, so
        // a non-null instance is registered.
        MessageLite.registerDefaultInstance(Stats.class, DEFAULT_INSTANCE);
    }
}
