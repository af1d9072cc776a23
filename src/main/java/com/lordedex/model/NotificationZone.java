/*
 * Describes one notification zone read by Gson: an id, a list of notification contents, a centre
 * location with a radius, and two flags for when the zone applies. The accessors pass the fields
 * through unchanged.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationZone {

    private Integer id;

    /**
     * Read from the JSON key content. The getter hands back this same list, so changes made
     * through it show in the zone.
     */
    @SerializedName("content")
    private ArrayList<NotificationContent> contents;

    private PlatformLocation location;

    private Integer radius;

    /**
     * Both flags are boxed Booleans, so a key absent from the payload leaves null rather than
     * false.
     */
    @SerializedName("show_pre_reservation")
    private Boolean showPreReservation;

    @SerializedName("show_in_booking")
    private Boolean showInBooking;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ArrayList<NotificationContent> getContents() {
        return contents;
    }

    public void setContents(ArrayList<NotificationContent> contents) {
        this.contents = contents;
    }

    public PlatformLocation getLocation() {
        return location;
    }

    public void setLocation(PlatformLocation location) {
        this.location = location;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public Boolean getShowPreReservation() {
        return showPreReservation;
    }

    public void setShowPreReservation(Boolean showPreReservation) {
        this.showPreReservation = showPreReservation;
    }

    public Boolean getShowInBooking() {
        return showInBooking;
    }

    public void setShowInBooking(Boolean showInBooking) {
        this.showInBooking = showInBooking;
    }

}
