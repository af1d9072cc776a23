package com.lordedex.adapter;

import android.content.Context;

/**
 * Its private field shadows ItemAdapter.context, so super.context must be assigned or item views
 * are built with a null context.
 */
public final class ContextualVehicleAdapter extends VehicleAdapter {

    private Context context;

    private ContextualVehicleAdapter(Context context) {
        this.context = context;
        initContext();
    }

    public static ContextualVehicleAdapter create(Context context) {
        return new ContextualVehicleAdapter(context);
    }

    // Hands the context to the base adapter, which uses it to build the item views.
    private void initContext() {
        super.context = context;
    }
}
