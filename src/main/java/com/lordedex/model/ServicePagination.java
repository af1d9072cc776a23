/*
 * Holds the services of one page as Gson reads them; the list is null when the results key is
 * absent.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of car sharing services.
 */
public class ServicePagination {

    @Expose
    @SerializedName("results")
    private List<Service> results;

    public List<Service> getResults() {
        return results;
    }
}
