/*
 * Holds one receipt line as Gson reads it; the amount stays the backend's formatted string, so
 * nothing here parses or sums it.
 */
package com.lordedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a rental's receipt: its label (display) and its amount, already formatted. A
 * discount is subtracted, any other line added.
 */
public class PaymentDisplay {

    @Expose
    @SerializedName("display")
    private String display;

    @Expose
    @SerializedName("amount")
    private String amount;

    /**
     * Primitive, so a line without the is_discount key counts as not a discount.
     */
    @Expose
    @SerializedName("is_discount")
    private boolean discount;

    public String getDisplay() {
        return display;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isDiscount() {
        return discount;
    }
}
