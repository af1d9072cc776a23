/*
 * Holds one map area as Gson reads it, and turns its stored places into Maps LatLng points.
 */
package com.lordedex.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An area drawn on the map, where vehicles may (serviceable) or may not be left. The shape is the
 * polygon's corner points in order.
 */
public class ServiceRegion {

    @Expose
    @SerializedName("is_serviceable")
    private boolean serviceable;

    /**
     * Null when the key is absent; getPoints then gives an empty list.
     */
    @Expose
    @SerializedName("shape")
    private List<PlatformLocation> shape;

    public boolean isServiceable() {
        return serviceable;
    }

    /**
     * Builds a new list on every call, and each shape point needs both coordinates. LatLng clamps
     * latitude to ±90 and wraps longitude, so a longitude of 190 becomes -170.
     */
    public List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        if (shape != null) {
            for (PlatformLocation point : shape) {
                points.add(new LatLng(point.getLat(), point.getLng()));
            }
        }
        return points;
    }
}
