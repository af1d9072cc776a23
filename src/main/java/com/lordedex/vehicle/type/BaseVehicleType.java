package com.lordedex.vehicle.type;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.lordedex.carsharing.omni.R;
import com.lordedex.model.IVehicleType;
import com.lordedex.util.BitmapUtils;

/**
 * Every vehicle type gets the generic map marker unless a subclass overrides it with a
 * make-specific one.
 */
abstract class BaseVehicleType implements IVehicleType {
    @Override
    public BitmapDescriptor getMapIconBitmapDescriptor(Context context) {
        return createBitmapDescriptor(context, R.drawable.map_marker);
    }

    /**
     * Generates a bitmap descriptor from the given drawable resource id.
     *
     * @param drawableid int id of bitmap resource
     * @return the bitmap descriptor
     */
    protected BitmapDescriptor createBitmapDescriptor(int drawableid) {
        return BitmapDescriptorFactory.fromResource(drawableid);
    }

    /**
     * Unlike the one-argument overload, this reads the drawable through the Context's resources
     * and converts it to a bitmap first; context must be non-null.
     */
    protected BitmapDescriptor createBitmapDescriptor(Context context, int drawableid) {
        return BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawableToBitmap(context.getResources().getDrawable(drawableid)));
    }
}
