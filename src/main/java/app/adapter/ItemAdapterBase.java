package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapters that are composed of AdapterItems extend this class.
 * All adapter work is forwarded to the ItemAdapter delegate.
 *
 * @param <Item> AdapterItem Template
 */

public abstract class ItemAdapterBase<Item extends AdapterItem>
        extends RecyclerView.Adapter
        implements ItemProvider<Item> {
    /**
     * This stays null until setDelegate or setDelegateFrom runs. Every forwarding method
     * dereferences it without a check, so they throw until then. Only observer registration and
     * unregistration tolerate null.
     */
    private ItemAdapter<Item> delegate;

    /**
     * Called by the RecyclerView when it starts observing this Adapter.
     *
     * @param recyclerView The RecyclerView instance which started observing this adapter.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Called when a view created by this adapter cannot be recycled.
     *
     * @param holder The ViewHolder that failed to be recycled
     * @return the delegate's answer whether the view should be recycled anyway
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    /**
     * Called when a view created by this adapter has been attached to a window.
     * <p>
     * This can be used as a reasonable signal that the view is about to be seen
     * by the user. If the adapter previously freed any resources in
     * {@link #onViewDetachedFromWindow(RecyclerView.ViewHolder) onViewDetachedFromWindow}
     * those resources should be restored here.
     *
     * @param holder Holder of the view being attached
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    /**
     * Called when a view created by this adapter has been detached from its window.
     * <p>
     * Becoming detached from the window is not necessarily a permanent condition;
     * the consumer of an Adapter's views may choose to cache views offscreen while they
     * are not visible, attaching and detaching them as appropriate.
     *
     * @param holder Holder of the view being detached
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewDetachedFromWindow(holder);
    }

    /**
     * Called by RecyclerView when a view created by this adapter has been recycled.
     * <p>
     * A view is recycled when a LayoutManager decides that it no longer
     * needs to be attached to its parent RecyclerView. This can be because it has
     * fallen out of visibility or a set of cached views represented by views still
     * attached to the parent RecyclerView. If an item view has large or expensive data
     * bound to it such as large bitmaps, this may be a good place to release those
     * resources.
     *
     * @param holder The ViewHolder for the view being recycled
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegate.onViewRecycled(holder);
    }

    /**
     * Called by {@link RecyclerView} when it stops observing this Adapter.
     *
     * @param recyclerView The RecyclerView instance which stopped observing this adapter.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Called when a data needs to be bound to an ItemView.
     *
     * @param viewHolder ViewHolder being bound.
     * @param position   Adapter position to bind into the given ViewHolder.
     */
    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            int position) {
        delegate.onBindViewHolder(viewHolder, position);
    }

    /**
     * Called when data needs to be bound to an ItemView, with change payloads.
     *
     * @param viewHolder ViewHolder
     * @param position   int
     * @param payloads   List
     */
    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            int position,
            List payloads) {
        delegate.onBindViewHolder(viewHolder, position, payloads);
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     *
     * @param parent   ViewGroup
     * @param viewType int
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    /**
     * Registers the observer on this adapter and on the delegate, if one is set.
     *
     * @param observer AdapterDataObserver
     */
    @Override
    public void registerAdapterDataObserver(
            RecyclerView.AdapterDataObserver observer) {
        // The observer goes on this adapter and on the delegate. An observer registered before any
        // delegate is set stays only on this adapter, because setting a delegate later does not
        // pass existing observers on.
        super.registerAdapterDataObserver(observer);
        if (delegate != null) {
            delegate.registerAdapterDataObserver(observer);
        }
    }

    /**
     * Unregisters the observer from this adapter and from the delegate, if one is set.
     *
     * @param observer AdapterDataObserver
     */
    @Override
    public void unregisterAdapterDataObserver(
            RecyclerView.AdapterDataObserver observer) {
        // This mirrors registration, so an observer added to both places is removed from both.
        super.unregisterAdapterDataObserver(observer);
        if (delegate != null)
            delegate.unregisterAdapterDataObserver(observer);
    }

    /**
     * Adds a AdapterItem to the end of the list of items.
     *
     * @param item AdapterItem
     */
    public void addItem(Item item) {
        delegate.add(item);
    }

    /**
     * Adds an iterable list of items to the end of this list of items.
     *
     * @param items Iterable
     */
    public void addItems(Iterable<Item> items) {
        // A null iterable is a no-op. Items are added one at a time through addItem, so the
        // delegate sees one add per item rather than a single batch.
        if (items != null) {
            for (Item item : items) {
                addItem(item);
            }
        }
    }

    /**
     * Set the item adapter to the given delegate.
     *
     * @param delegate ItemAdapter
     * @return ItemAdapterBase
     */
    public ItemAdapterBase setDelegate(ItemAdapter delegate) {
        // The field is replaced before setAdapter runs, so a null argument throws on the next line
        // with the field already cleared.
        this.delegate = delegate;
        // This hands the delegate a reference back to this adapter.
        this.delegate.setAdapter(this);
        // Returning this lets the call be chained after construction.
        return this;
    }

    /**
     * Uses the delegate of the given provider.
     *
     * @param provider ItemProvider
     * @return ItemAdapterBase
     */
    public ItemAdapterBase setDelegateFrom(ItemProvider provider) {
        // The provider's delegate instance is shared, not copied, so both the provider and this
        // adapter work on the same ItemAdapter. It is then handed this adapter through setAdapter.
        this.delegate = provider.getDelegate();
        this.delegate.setAdapter(this);
        return this;
    }

    /**
     * @return ItemAdapter instance
     */
    @Override
    public ItemAdapter<Item> getDelegate() {
        return delegate;
    }

    /**
     * Gets the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // The count comes entirely from the delegate, so items added through addItem show up here
        // with no local bookkeeping.
        return delegate.getItemCount();
    }

    /**
     * Return the stable ID for the item a position. If {@link #hasStableIds()}
     * would return false this method should return {@link #NO_ID}. The default
     * implementation of this method returns {@link #NO_ID}.
     *
     * @param position Adapter position to query
     * @return the stable ID of the item at position
     */
    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    /**
     * Return the view type of the item at <code>position</code>, as reported by the delegate.
     *
     * @param position Position to query
     * @return integer value identifying the type of the view needed to represent the
     * item at position. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }
}
