/*
 * Vehicle type with make identifier "i3" whose map marker is built directly from the
 * ic_mapmarker_bmw_i resource, so the passed context goes unused.
 */
package com.lordedex.vehicle.type;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.lordedex.carsharing.omni.R;

class BmwIVehicleType extends BaseVehicleType {
    @Override
    public String getVehicleMakeIdentifier() {
        return "i3";
    }

    @Override
    public BitmapDescriptor getMapIconBitmapDescriptor(Context context) {
        return createBitmapDescriptor(R.drawable.ic_mapmarker_bmw_i);
    }
}
