/*
 * Holds a service-status snapshot decoded by Gson: driver counts, an optional average pickup time,
 * a message, and flags for whether service is available and whether the message should be shown.
 * @SerializedName binds fields to snake_case keys. @Expose on all six fields keeps them in a Gson
 * built to skip unannotated fields.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemStatus {

    /**
     * A primitive, so an absent num_drivers key leaves it at 0, the same as a reported zero.
     */
    @Expose
    @SerializedName("num_drivers")
    private int numDrivers;
    @Expose
    @SerializedName("num_lift_equipped_drivers")
    private int numLiftEquippedDrivers;
    /**
     * Boxed, so a missing or null avg_pickup_time stays null rather than 0; unboxing it unchecked
     * throws NullPointerException.
     */
    @Expose
    @SerializedName("avg_pickup_time")
    private Integer averagePickupTime;
    @Expose
    private String message;
    @Expose
    @SerializedName("service_available")
    private boolean serviceAvailable;
    @Expose
    @SerializedName("show_message")
    private boolean showMessage;

    public Integer getAveragePickupTime() {
        return averagePickupTime;
    }

    public void setAveragePickupTime(Integer averagePickupTime) {
        this.averagePickupTime = averagePickupTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public void setServiceAvailable(boolean serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public int getNumDrivers() {
        return numDrivers;
    }

    public void setNumDrivers(int numDrivers) {
        this.numDrivers = numDrivers;
    }

    public int getNumLiftEquippedDrivers() {
        return numLiftEquippedDrivers;
    }

    public void setNumLiftEquippedDrivers(int numLiftEquippedDrivers) {
        this.numLiftEquippedDrivers = numLiftEquippedDrivers;
    }
}
