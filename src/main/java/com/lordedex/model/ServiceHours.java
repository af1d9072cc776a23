/*
 * Holds the service-hours status read by Gson: whether the present moment falls within service
 * hours, and the next service day with its start and end times. All values except the flag are raw
 * strings.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceHours {

    @Expose
    @SerializedName("next_service_day")
    private String nextServiceDay;

    /**
     * A boxed Boolean, so an absent key leaves null rather than false.
     */
    @Expose
    @SerializedName("in_service_hours")
    private Boolean inServiceHours;

    /**
     * The day and times stay as unparsed strings; nothing here checks their format or that the
     * start comes before the end.
     */
    @Expose
    @SerializedName("next_start_time")
    private String nextStartTime;

    @Expose
    @SerializedName("next_end_time")
    private String nextEndTime;

    public String getNextServiceDay() {
        return nextServiceDay;
    }

    public void setNextServiceDay(String nextServiceDay) {
        this.nextServiceDay = nextServiceDay;
    }

    public Boolean getInServiceHours() {
        return inServiceHours;
    }

    public void setInServiceHours(Boolean inServiceHours) {
        this.inServiceHours = inServiceHours;
    }

    public String getNextStartTime() {
        return nextStartTime;
    }

    public void setNextStartTime(String nextStartTime) {
        this.nextStartTime = nextStartTime;
    }


    public String getNextEndTime() {
        return nextEndTime;
    }

    public void setNextEndTime(String nextEndTime) {
        this.nextEndTime = nextEndTime;
    }
}
