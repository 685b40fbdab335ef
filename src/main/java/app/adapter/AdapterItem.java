package app.adapter;

/**
 * Marks an item that an ItemAdapter can show as one row.
 */
public interface AdapterItem {
}
