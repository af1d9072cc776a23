package com.lordedex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A generic view-holder that keeps a typed reference to its item view, used by
 * {@link ItemAdapter}.
 *
 * @param <V> Type of view held by the given item view-holder.
 */
public class ItemViewHolder<V extends View> extends RecyclerView.ViewHolder {

    private V view;

    /**
     * The same view goes to the superclass and is kept typed here, so callers get V without
     * casting.
     */
    public ItemViewHolder(V itemView) {
        super(itemView);
        this.view = itemView;
    }

    public V getView() {
        return view;
    }
}
