/*
 * Holds one customer credit as read from JSON. It has no setters, only getters for the
 * deserialized values.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * This class represents a customer credit
 */
public class Credit {

    @SerializedName("id")
    private Integer id;
    @SerializedName("coupon_code")
    private String couponCode;
    /**
     * Read from "usage_expiry_at"; the field name differs from the JSON key.
     */
    @SerializedName("usage_expiry_at")
    private Date expiresAt;
    /**
     * This is the numeric total; the next field holds the same amount as server-formatted text.
     */
    @SerializedName("credit_total_amount")
    private Double originalAmount;
    @SerializedName("credit_total_amount_display")
    private String originalAmountString;
    /**
     * Only the total has a display string; the remaining amount is kept as a number only.
     */
    @SerializedName("credit_remaining_amount")
    private Double remainingAmount;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;

    public Integer getId() {
        return id;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public Double getOriginalAmount() {
        return originalAmount;
    }

    public String getOriginalAmountString() {
        return originalAmountString;
    }

    public Double getRemainingAmount() {
        return remainingAmount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
