// Stand-in for Play services places: Place, a place the user picked (a() = address,
// b() = position).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence a() {
        return address;
    }

    public LatLng b() {
        return latLng;
    }
}
