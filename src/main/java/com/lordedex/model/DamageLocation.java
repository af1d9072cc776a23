/*
 * Holds one side of the vehicle as Gson reads it: a numeric id, and a name matched by Gson against
 * the Location constants.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A side of the vehicle a damage can be reported on. The id is sent as the damage's "location";
 * the name is one of the Location constants, spelled as the constant.
 */
public class DamageLocation {

    /**
     * Gson compares the JSON string with these constant names exactly, case included.
     */
    public enum Location {
        FRONT,
        BACK,
        LEFT,
        RIGHT,
        TOP
    }

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Any other string deserializes to null.
     */
    @Expose
    @SerializedName("name")
    private Location name;

    public int getId() {
        return id;
    }

    public Location getName() {
        return name;
    }
}
