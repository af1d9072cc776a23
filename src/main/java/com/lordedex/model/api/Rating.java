/*
 * Holds an aggregate score that Gson maps from the double-underscore keys score__count and
 * score__avg. Both are Float, so the count can carry a fraction, and either one is null when its
 * key is absent.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rating {
    @Expose
    @SerializedName("score__count")
    private Float scoreCount;
    @Expose
    @SerializedName("score__avg")
    private Float scoreAvg;

    public Float getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(Float scoreCount) {
        this.scoreCount = scoreCount;
    }

    public Float getScoreAvg() {
        return scoreAvg;
    }

    public void setScoreAvg(Float scoreAvg) {
        this.scoreAvg = scoreAvg;
    }

}
