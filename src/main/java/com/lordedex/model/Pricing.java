/*
 * Carries one pricing entry and exposes it through two fallback getters. The type comes from
 * pricingType or else name, and the display name comes from displayName or else label. The raw
 * fields have only setters, so they are filled either by Gson or by the caller.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pricing {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    @Expose
    @SerializedName("pricing_type")
    private String pricingType;

    @Expose
    @SerializedName("fare")
    private Integer fare;

    @Expose
    @SerializedName("spans_day")
    private Boolean spansDay;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("min_passengers")
    private Integer minPassengers;

    private String label;
    private String name;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPricingType(String pricingType) {
        this.pricingType = pricingType;
    }

    public void setFare(Integer fare) {
        this.fare = fare;
    }

    public void setSpansDay(Boolean spansDay) {
        this.spansDay = spansDay;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMinPassengers(Integer minPassengers) {
        this.minPassengers = minPassengers;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Prefers pricingType over name: with pricingType null and name "day" it returns "day", and
     * with both null it returns null.
     */
    public String getType() {
        return pricingType != null ? pricingType : name != null ? name : null;
    }

    /**
     * Prefers displayName over label: displayName "Night" wins even when label is also set.
     */
    public String getName() {
        return displayName != null ? displayName : label != null ? label : null;
    }

    public void setName(String name) {
        this.name = name;
    }

}
