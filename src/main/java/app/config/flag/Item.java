/*
 * Message type with no fields that registers its shared default instance with MessageLite when its
 * class initializes.
 */
package app.config.flag;

public final class Item extends MessageLite<Item, ItemBuilder> implements MessageOrBuilder {

    private static final Item DEFAULT_INSTANCE = new Item();

    public static Item getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Subtracting 1 maps code n to case n-1: code 3 gives the info, 4 a new Item, 5 a new
     * ItemBuilder, 6 the shared default and 1 the byte 1; code 2 and any unknown code return null.
     */
    @Override
    public final Object dispatch(int operation, Object arg0, Object arg1) {
        // operation codes are one-based
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[0]);
            case 3:
                return new Item();
            case 4:
                return new ItemBuilder();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        // Static initializers run in text order, so DEFAULT_INSTANCE is already set when it is
        // registered here.
        MessageLite.registerDefaultInstance(Item.class, DEFAULT_INSTANCE);
    }
}
