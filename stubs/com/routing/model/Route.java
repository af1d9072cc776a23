// Stand-in for Google-Directions-Android: Route, one route found by the routing task
// (a() = distance text, b() = duration text, c() = the points along it).
package com.routing.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    private final String distanceText;
    private final String durationText;
    private final List<LatLng> points;

    public Route(String distanceText, String durationText, List<LatLng> points) {
        this.distanceText = distanceText;
        this.durationText = durationText;
        this.points = points;
    }

    public String a() {
        return distanceText;
    }

    public String b() {
        return durationText;
    }

    public List<LatLng> c() {
        return points;
    }
}
