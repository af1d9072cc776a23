/*
 * Vehicle type with a null make identifier that replaces the default map marker with one built
 * directly from the ic_mapmarker_bmw resource.
 */
package com.lordedex.vehicle.type;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.lordedex.carsharing.omni.R;

class BmwVehicleType extends BaseVehicleType {
    @Override
    public String getVehicleMakeIdentifier() {
        return null;
    }

    @Override
    public BitmapDescriptor getMapIconBitmapDescriptor(Context context) {
        return createBitmapDescriptor(R.drawable.ic_mapmarker_bmw);
    }
}
