/*
 * Describes one place as Gson reads it: boxed coordinates and six address strings. Equality and
 * hashing cover all eight fields, so two reads of the same place compare and hash alike.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A place: coordinates plus the parts of its address. Any part may be null when the key is
 * absent, the coordinates included.
 */
public class PlatformLocation {

    /**
     * Boxed, so an absent lat stays null; unboxing it, as GpsPosition.getLat and
     * ServiceRegion.getPoints do, then throws NullPointerException.
     */
    @Expose
    @SerializedName("lat")
    private Double lat;

    @Expose
    @SerializedName("lng")
    private Double lng;

    @Expose
    @SerializedName("street_number")
    private String streetNumber;

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("locality")
    private String locality;

    @Expose
    @SerializedName("postal_code")
    private String postalCode;

    @Expose
    @SerializedName("formatted_address")
    private String formattedAddress;

    @Expose
    @SerializedName("short_display_address")
    private String shortDisplayAddress;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getLocality() {
        return locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getShortDisplayAddress() {
        return shortDisplayAddress;
    }

    /**
     * Two places are equal when every field is equal (both null counts as equal).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlatformLocation that = (PlatformLocation) o;
        // Coordinates are compared with Double.equals, so 0.0 and -0.0 differ and NaN equals NaN,
        // unlike ==. A difference in any single address part, such as the postal code alone, makes
        // the places unequal.
        return equal(lat, that.lat) && equal(lng, that.lng) && equal(streetNumber, that.streetNumber)
                && equal(street, that.street) && equal(locality, that.locality)
                && equal(postalCode, that.postalCode) && equal(formattedAddress, that.formattedAddress)
                && equal(shortDisplayAddress, that.shortDisplayAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, in order and with null counted as 0,
        // so equal places always give equal hashes.
        return Arrays.hashCode(new Object[]{lat, lng, streetNumber, street, locality,
                postalCode, formattedAddress, shortDisplayAddress});
    }

    /**
     * Null-safe equality: null equals only null; otherwise the first value's equals decides.
     */
    private static boolean equal(Object first, Object second) {
        return first != null ? first.equals(second) : second == null;
    }
}
