/*
 * Holds a customer's usable credit balance, both as a number and as display text, together with a
 * list of Credit entries, all read from JSON.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreditBalanceInfo {

    @SerializedName("id")
    private Integer id;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("usable_balance_amount")
    private Double usableBalanceAmount;
    @SerializedName("usable_balance_amount_display")
    private String usableBalanceAmountString;
    /**
     * Starts as an empty list. Because Gson builds this class through its no-argument constructor,
     * a response without "credits" keeps it empty rather than null.
     */
    @SerializedName("credits")
    private List<Credit> credits = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public Double getUsableBalanceAmount() {
        return usableBalanceAmount;
    }

    public String getUsableBalanceAmountString() {
        return usableBalanceAmountString;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public List<Credit> getCredits() {
        return credits;
    }
}
