/*
 * Describes one vehicle the customer may not book until a given time, as read from JSON, and turns
 * that time into a Joda DateTime when asked.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class BlockedVehicle {

    @Expose
    @SerializedName("blocked_until")
    private String blockedUntil;
    @Expose
    @SerializedName("vin_number")
    private String vinNumber;
    @Expose
    @SerializedName("license_plate_number")
    private String licensePlateNumber;
    @Expose
    @SerializedName("vehicle")
    private int vehicle;
    /**
     * This field is neither exposed nor named for JSON; it only caches the parsed blockedUntil.
     */
    private DateTime expiryDateTime;

    public String getBlockedUntil() {
        return blockedUntil;
    }

    public void setBlockedUntil(String blockedUntil) {
        this.blockedUntil = blockedUntil;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public int getVehicle() {
        return vehicle;
    }

    public void setVehicle(int vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Parses blockedUntil with the ISO-8601 yyyy-MM-dd'T'HH:mm:ss.SSSZZ pattern and caches the
     * result. Set blockedUntil before the first call, because a later setBlockedUntil does not
     * clear the cache.
     */
    public DateTime getExpiryDateTime() {
        if (expiryDateTime == null) {
            expiryDateTime = ISODateTimeFormat.dateTime().parseDateTime(blockedUntil);
        }

        return expiryDateTime;
    }
}
