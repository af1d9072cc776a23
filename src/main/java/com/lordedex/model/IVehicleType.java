/*
 * Supplies a vehicle type's map icon and the make identifier that CarSharingVehicle matches
 * case-insensitively.
 */
package com.lordedex.model;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;

public interface IVehicleType {
    public BitmapDescriptor getMapIconBitmapDescriptor(Context context);
    public String getVehicleMakeIdentifier();
}
