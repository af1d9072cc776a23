// Stand-in for Google Maps (play-services-maps): PolygonOptions (a(int) = fill colour,
// a(float) = stroke width, a(Iterable) = add the outline's points).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor;
    private float strokeWidth = 10f;

    public PolygonOptions a(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public PolygonOptions a(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public PolygonOptions a(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }
}
