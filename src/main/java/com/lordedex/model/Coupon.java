/*
 * Holds a coupon read from JSON: its code, its amount as a number, and the same amount as a
 * server-formatted display string.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName("code")
    private String code;
    @SerializedName("coupon_amount")
    private Double amount;
    @SerializedName("coupon_amount_display")
    private String amountString;

    public String getCode() {
        return code;
    }

    public Double getAmount() {
        return amount;
    }

    public String getAmountString() {
        return amountString;
    }
}
