/*
 * Holds one damage kind as Gson reads it: an id and a name, both taken as they come from the JSON.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A kind of damage a customer can report. The id is sent as the damage's "type".
 */
public class DamageType {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
