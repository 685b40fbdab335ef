package app.adapter;

/**
 * Something that holds an ItemAdapter which others can share.
 *
 * @param <Item> item type
 */
public interface ItemProvider<Item extends AdapterItem> {
    /**
     * Hands out the held ItemAdapter so other adapters can forward to the same items.
     */
    ItemAdapter<Item> getDelegate();
}
