// Stand-in for Google Maps (play-services-maps): PolylineOptions (a(int) = colour,
// a(float) = width, a(Iterable) = add the line's points).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Defaults to 0, which is transparent, unlike the real class, whose default colour is opaque
     * black.
     */
    private int color;
    private float width = 10f;

    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions a(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
