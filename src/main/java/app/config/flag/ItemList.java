/*
 * Lite message wrapping a list of Item messages. dispatch answers one-based operation codes, and
 * its schema info names Item as the element class. The static block registers the default instance
 * at class load.
 */
package app.config.flag;

import java.util.List;

public final class ItemList extends MessageLite<ItemList, ItemListBuilder> implements MessageOrBuilder {

    private static final ItemList DEFAULT_INSTANCE = new ItemList();
    /**
     * Starts as the shared empty list, so a fresh instance reports zero items.
     */
    private ProtobufList<Item> items = (ProtobufList<Item>) (ProtobufList) ListHelper.EMPTY_LIST;

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int operation, Object arg0, Object arg1) {
        // operation codes are one-based
        switch (operation - 1) {
            case 0:
                return (byte) 1;

            case 2:
                // Item.class tells the schema which message type the list holds.
                Object[] objects = {"", Item.class};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ItemList();
            case 4:
                return new ItemListBuilder();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        MessageLite.registerDefaultInstance(ItemList.class, DEFAULT_INSTANCE);
    }

    public final int itemCount() {
        return items.size();
    }

    public final List<Item> getItems() {
        // Returns the backing list itself rather than a copy.
        return items;
    }

    /**
     * Returns the same object as getDefaultInstance.
     */
    public static ItemList getSharedInstance() {
        return DEFAULT_INSTANCE;
    }
}
