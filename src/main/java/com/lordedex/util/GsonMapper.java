/*
 * Holds one shared Gson and converts loose values into models through it.
 */
package com.lordedex.util;

import com.google.gson.Gson;

/**
 * Turns the plain values a Firebase snapshot gives (maps, lists, strings, numbers, booleans) into
 * model objects: Gson writes them to a JSON tree and reads that tree as the model, so the models'
 * @SerializedName keys apply. A JsonSyntaxException for a value of the wrong shape is passed on.
 */
public class GsonMapper {

    private static GsonMapper instance;

    private final Gson gson = new Gson();

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized GsonMapper getInstance() {
        if (instance == null) {
            instance = new GsonMapper();
        }
        return instance;
    }

    public <T> T fromValue(Object value, Class<T> type) {
        // Round-trips through a JsonElement tree rather than a string, so no JSON text is built.
        return gson.fromJson(gson.toJsonTree(value), type);
    }
}
