/*
 * Declares the work an ItemAdapterBase forwards: storing items, creating and binding view holders,
 * and receiving each RecyclerView lifecycle and observer call. It mirrors the methods of
 * RecyclerView.Adapter. setAdapter links an implementation to the outer adapter that forwards to
 * it. The type bound limits stored items to classes marked as AdapterItem.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The adapter work that ItemAdapterBase forwards: item storage, view holders and the
 * RecyclerView callbacks.
 *
 * @param <Item> item type
 */
public interface ItemAdapter<Item extends AdapterItem> {

    /** The adapter that forwards to this one, so changes can be announced through it. */
    void setAdapter(RecyclerView.Adapter<?> adapter);

    void add(Item item);

    int getItemCount();

    long getItemId(int position);

    int getItemViewType(int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Receives the payloads of a partial change. As in RecyclerView, an empty list asks for a full
     * bind.
     */
    void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads);

    void onAttachedToRecyclerView(RecyclerView recyclerView);

    void onDetachedFromRecyclerView(RecyclerView recyclerView);

    boolean onFailedToRecycleView(RecyclerView.ViewHolder holder);

    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);

    void onViewRecycled(RecyclerView.ViewHolder holder);

    void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer);

    void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer);
}
