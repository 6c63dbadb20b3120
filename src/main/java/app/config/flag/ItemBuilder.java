/*
 * Builder for Item messages, starting from Item's shared default instance.
 */
package app.config.flag;

public final class ItemBuilder extends AbstractBuilder<Item, ItemBuilder> implements MessageOrBuilder {

    public ItemBuilder() {
        super(Item.getDefaultInstance());
    }
}
