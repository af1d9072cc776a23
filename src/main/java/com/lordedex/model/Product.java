/*
 * Lists the app's one product. A new constant needs its @SerializedName and constructor string to
 * match, since the first is read and the second is sent.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The product a service belongs to. Gson matches the JSON string, which is also the value sent as
 * the "product" query parameter; any other string deserializes to null.
 */
public enum Product {
    @SerializedName("carsharing")
    CAR_SHARING("carsharing");

    private final String name;

    Product(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
