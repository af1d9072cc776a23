/*
 * Holds one rating reason as Gson reads it from id, image_choice and reason_text. Unlike the other
 * models here it has setters, so an instance can also be built or changed in code.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reason a customer can pick when rating a rental. imageChoice selects one of four icons (1..4).
 */
public class RatingReason {

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Primitive, so a missing key reads as 0, which is outside the 1..4 range.
     */
    @Expose
    @SerializedName("image_choice")
    private int imageChoice;

    @Expose
    @SerializedName("reason_text")
    private String reasonText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageChoice() {
        return imageChoice;
    }

    public void setImageChoice(int imageChoice) {
        this.imageChoice = imageChoice;
    }

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }
}
