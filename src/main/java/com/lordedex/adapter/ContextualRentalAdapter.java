package com.lordedex.adapter;

import android.content.Context;

/**
 * Its private field shadows ItemAdapter.context, so super.context must be set or rental views are
 * built with a null context.
 */
public final class ContextualRentalAdapter extends RentalAdapter {

    private Context context;

    private ContextualRentalAdapter(Context context) {
        this.context = context;
        initContext();
    }

    public static ContextualRentalAdapter create(Context context) {
        return new ContextualRentalAdapter(context);
    }

    // Hands the context to the base adapter, which uses it to build the item views.
    private void initContext() {
        super.context = context;
    }
}
