// Stand-in for Google Maps (play-services-maps): Polyline, a line drawn on a GoogleMap
// (a() = remove it from the map).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polyline {
    private final GoogleMap map;
    private final PolylineOptions options;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void a() {
        map.remove(this);
    }
}
