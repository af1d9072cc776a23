/*
 * Wraps the place a tracker reports, read by Gson from the location key. The lat and lng accessors
 * read through to that place, and equality and hashing delegate to it.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a vehicle's tracker places it. The coordinates are those of the location, so getLat and
 * getLng need a non-null location with coordinates.
 */
public class GpsPosition {

    @Expose
    @SerializedName("location")
    private PlatformLocation location;

    public PlatformLocation getLocation() {
        return location;
    }

    public double getLat() {
        return location.getLat();
    }

    public double getLng() {
        return location.getLng();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GpsPosition that = (GpsPosition) o;
        // Two positions are equal when their locations are equal field by field under
        // PlatformLocation.equals, or when both are null.
        return location != null ? location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode() {
        return location != null ? location.hashCode() : 0;
    }
}
