/*
 * Holds one page of rentals as Gson reads it. results is null rather than an empty list when its
 * key is absent, so callers must check it.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of past rentals. next is the address of the following page, null on the last page.
 */
public class RentalPagination {

    @Expose
    @SerializedName("next")
    private String next;

    @Expose
    @SerializedName("results")
    private List<Rental> results;

    public String getNext() {
        return next;
    }

    public List<Rental> getResults() {
        return results;
    }
}
