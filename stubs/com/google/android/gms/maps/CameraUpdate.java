// Stand-in for Google Maps (play-services-maps): CameraUpdate, a camera move made by
// CameraUpdateFactory and applied by GoogleMap: a target and zoom (NaN keeps the zoom), or
// bounds to fit into the map's view with a padding in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
