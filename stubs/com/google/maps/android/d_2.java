// Stand-in for android-maps-utils: the spherical geometry helper. b(from, to) is the
// great-circle (haversine) distance in metres between two points on the earth.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class d_2 {
    private static final double EARTH_RADIUS_M = 6371009;

    private d_2() {
    }

    public static double b(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double haversine = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(haversine)));
    }
}
