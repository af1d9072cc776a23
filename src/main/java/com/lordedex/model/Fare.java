/*
 * Holds a fare and its transaction fee as boxed Floats, so either one is null when its key is
 * missing.
 */
package com.lordedex.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the fare calculation.
 */
public class Fare {

    private Float fare;

    @SerializedName("transaction_fee")
    private Float transactionFee;

    public Float getFare() {
        return fare;
    }

    public void setFare(Float fare) {
        this.fare = fare;
    }

    public Float getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(Float transactionFee) {
        this.transactionFee = transactionFee;
    }


}
