/*
 * Builder for ItemList, seeded with ItemList's default instance.
 */
package app.config.flag;

public final class ItemListBuilder extends AbstractBuilder<ItemList, ItemListBuilder> implements MessageOrBuilder {

    public ItemListBuilder() {
        super(ItemList.getDefaultInstance());
    }
}
