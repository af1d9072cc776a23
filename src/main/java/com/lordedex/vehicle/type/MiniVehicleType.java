/*
 * Vehicle type with make identifier "mini" whose map marker comes directly from the
 * ic_mapmarker_mini resource instead of the context-built default.
 */
package com.lordedex.vehicle.type;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.lordedex.carsharing.omni.R;

class MiniVehicleType extends BaseVehicleType {
    @Override
    public String getVehicleMakeIdentifier() {
        return "mini";
    }

    @Override
    public BitmapDescriptor getMapIconBitmapDescriptor(Context context) {
        return createBitmapDescriptor(R.drawable.ic_mapmarker_mini);
    }
}
