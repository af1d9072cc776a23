package com.lordedex.prefs;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordedex.model.Service;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class for parsing service list
 */
public class ServiceListParser {

    /**
     * Parse a JSON array of services
     *
     * @param response the raw json
     * @return the services, or null if the input is empty
     */
    public static List<Service> parseServices(String response) {
        // Both null and "" give null, so callers must handle null as well as an empty list.
        if (response != null && !TextUtils.isEmpty(response)) {
            // Arrays.asList returns a fixed-size list, so add or remove on it throws
            // UnsupportedOperationException.
            return Arrays.asList(new Gson().fromJson(response, Service[].class));
        }

        return null;
    }
}
