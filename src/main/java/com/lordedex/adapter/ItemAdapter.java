package com.lordedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler-view adapter base class holding a list of items. A minimal implementation needs to
 * at least override the {@link #createItemView(ViewGroup, int)} method, and provide sub-class
 * specific binding behaviour via the (non-abstract)
 * {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)}
 * method as per usual for RecyclerView adapters.
 *
 * @param <T> Type of underlying item class
 * @param <V> Type of view represented by item model
 */
public abstract class ItemAdapter<T, V extends View> extends RecyclerView.Adapter {

    protected ArrayList<T> items = new ArrayList<T>();
    protected Context context;

    protected OnItemClickListener<T> listener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * This is the live list: changes made through it bypass the notifications sent by addItems and
     * clearItems.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    protected abstract V createItemView(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    /**
     * Wraps a view from {@link #createItemView(ViewGroup, int)} in an {@link ItemViewHolder}.
     */
    public final ItemViewHolder<V> createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Every holder is an ItemViewHolder, which is what the subclass binding methods cast to.
        return new ItemViewHolder<V>(createItemView(viewGroup, viewType));
    }

    public void addItems(List<T> items, boolean animated) {
        if (animated) {
            // New items go at the end. With 3 existing and 2 added, the range passed on starts at
            // 3 with count 2.
            int itemCount = this.items.size();
            this.items.addAll(itemCount, items);
            notifyItemRangeInserted(itemCount, items.size());
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems(boolean animated) {
        if (animated) {
            // The size has to be read before clear(), otherwise it would always be 0.
            int itemCount = this.items.size();
            this.items.clear();
            notifyItemRangeRemoved(0, itemCount);
        } else {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    public void notifyItemClicked(int position) {
        // Positions captured at bind time can be stale after the list shrinks, so out-of-range
        // clicks are dropped.
        if (listener != null && position < items.size()) {
            listener.onItemClick(position, items.get(position));
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }
}
