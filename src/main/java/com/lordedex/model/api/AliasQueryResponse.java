/*
 * Wraps the list of AliasResult entries that Gson reads from the exposed results key; the list is
 * null when that key is absent.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Alias Service API response object
 */

public class AliasQueryResponse {
    @Expose
    private ArrayList<AliasResult> results;

    public ArrayList<AliasResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<AliasResult> results) {
        this.results = results;
    }
}
