/*
 * Holds a damage report whose vehicle, damage type, damage location and reporting customer are all
 * numeric ids. It has setters, so a report can be built in code as well as read from JSON.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DamageReport {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("vehicle")
    private int vehicleId;
    @Expose
    @SerializedName("type")
    private int damageType;
    @Expose
    @SerializedName("location")
    private int damageLocation;
    @Expose
    @SerializedName("reported_by_customer")
    private int customerId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getDamageType() {
        return damageType;
    }

    public void setDamageType(int damageType) {
        this.damageType = damageType;
    }

    public int getDamageLocation() {
        return damageLocation;
    }

    public void setDamageLocation(int damageLocation) {
        this.damageLocation = damageLocation;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
