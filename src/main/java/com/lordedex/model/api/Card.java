/*
 * Holds one customer card as Gson reads it: the brand, the last four digits as text, and whether
 * this card is the one in use.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment card of the customer, as the cards endpoints return it. Only the brand and the last
 * four digits are known to the app, never the full number.
 */
public class Card {

    @Expose
    @SerializedName("card_type")
    private String cardType;

    /**
     * A string, so leading zeros such as 0042 survive.
     */
    @Expose
    @SerializedName("last_four_digits")
    private String lastFourDigits;

    /**
     * Primitive, so a missing key reads as false.
     */
    @Expose
    @SerializedName("in_use")
    private boolean inUse;

    public String getCardType() {
        return cardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public boolean getInUse() {
        return inUse;
    }
}
