/*
 * Binds Rental items to inflated RentalView rows on top of ItemAdapter, and routes row clicks back
 * through notifyItemClicked.
 */
package com.lordedex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordedex.model.Rental;
import com.lordedex.view.InflatedRentalView;
import com.lordedex.view.RentalView;

public class RentalAdapter extends ItemAdapter<Rental, RentalView> {

    @Override
    protected RentalView createItemView(ViewGroup parent, int viewType) {
        return createRentalView(parent, viewType);
    }

    /**
     * Creates the view used for a single rental row.
     */
    protected RentalView createRentalView(ViewGroup parent, int viewType) {
        // Uses the inherited context field, which must be set before any view is created, as
        // ContextualRentalAdapter does; parent and viewType are not used.
        return InflatedRentalView.build(context);
    }

    public void bindRental(ItemViewHolder<RentalView> itemViewHolder, final int position) {
        Rental rental = items.get(position);

        final RentalView rentalView = itemViewHolder.getView();
        rentalView.setRental(rentalView.getContext().getApplicationContext(), rental);
        // The listener keeps the position from bind time, and notifyItemClicked skips the click if
        // that position is no longer within the items.
        rentalView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                notifyItemClicked(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because ItemAdapter.createItemViewHolder only produces ItemViewHolder.
        bindRental((ItemViewHolder<RentalView>) viewHolder, position);
    }
}
