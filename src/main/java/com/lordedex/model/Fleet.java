/*
 * Holds a fleet's id and time zone as plain strings; the time zone is not parsed here.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

public class Fleet {

    @SerializedName("fleet_id")
    private String fleetId;

    /**
     * Maps to the JSON key "timezone".
     */
    private String timezone;

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
