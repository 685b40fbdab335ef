package items;

/**
 * Marks an entry of the list an ItemListHolder keeps.
 */
public interface ListItem {
}
