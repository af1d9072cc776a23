/*
 * Holds one payment record as Gson maps it from JSON: fare parts, totals, tax and fees, the debit
 * outcome, refund details and a list of discounts. Fields without @SerializedName bind to JSON
 * keys spelled like the field names, such as id, fare, tax and trip. Amounts come in mixed types.
 * fare, totalToCharge, the drive and parked fares and tax are Float, but transactionFee and
 * totalToPay are String, and no getter converts between them. Boxed fields read as null when their
 * key is absent, and refunded reads as false.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Payment {

    private Integer id;
    /**
     * card holds a nested Card object, while creditCard holds a bare Integer. The two are filled
     * from separate keys, and nothing here keeps them in step.
     */
    private Card card;
    private Float fare;
    @SerializedName("total_to_charge")
    private Float totalToCharge;
    /**
     * The fields without private are package-private, so other classes in this package can set
     * them directly and bypass the setters.
     */
    @SerializedName("payment_mode")
    String paymentMode;
    @SerializedName("customer_charge_id")
    String customerChargeId;
    /**
     * These timestamps stay as the strings received, and nothing here parses them.
     */
    @SerializedName("customer_debited_at")
    String customerDebitedAt;
    @SerializedName("debit_failed_at")
    String debitFailedAt;
    /**
     * Gson binds this field only to the exact key spelled in the annotation, so editing that
     * spelling changes which JSON value fills debitFailedReason.
     */
    @SerializedName("debit_feailed_reason")
    String debitFailedReason;
    /**
     * These amounts are String, unlike the Float amounts, so callers must parse them before doing
     * arithmetic. A non-numeric value is not rejected here.
     */
    @SerializedName("transaction_fee")
    String transactionFee;
    @SerializedName("total_to_pay")
    String totalToPay;
    /**
     * This is a primitive boolean, so an absent is_refunded reads as false, the same as an
     * explicit false.
     */
    @SerializedName("is_refunded")
    boolean refunded;
    @SerializedName("refund_reason")
    String refundReason;
    @SerializedName("credit_card")
    Integer creditCard;
    private Integer trip;
    /**
     * The drive and parked times and fares come as four separate Floats. Nothing here sums them or
     * checks them against fare.
     */
    @SerializedName("drive_time")
    Float driveTime;
    @SerializedName("parked_time")
    Float parkedTime;
    @SerializedName("drive_fare")
    Float driveFare;
    @SerializedName("parked_fare")
    Float parkedFare;
    private Float tax;
    @SerializedName("trust_and_safety_fee")
    private Float trustAndSafetyFee;
    /**
     * The list is null, not empty, when the payload has no discounts key, because the field has no
     * initializer.
     */
    private ArrayList<Discount> discounts;
    @SerializedName("short_receipt_id")
    private String shortReceiptId;
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Float getFare() {
        return fare;
    }

    public void setFare(Float fare) {
        this.fare = fare;
    }

    public Float getTotalToCharge() {
        return totalToCharge;
    }

    public void setTotalToCharge(Float totalToCharge) {
        this.totalToCharge = totalToCharge;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getCustomerChargeId() {
        return customerChargeId;
    }

    public void setCustomerChargeId(String customerChargeId) {
        this.customerChargeId = customerChargeId;
    }

    public String getCustomerDebitedAt() {
        return customerDebitedAt;
    }

    public void setCustomerDebitedAt(String customerDebitedAt) {
        this.customerDebitedAt = customerDebitedAt;
    }

    public String getDebitFailedAt() {
        return debitFailedAt;
    }

    public void setDebitFailedAt(String debitFailedAt) {
        this.debitFailedAt = debitFailedAt;
    }

    public String getDebitFailedReason() {
        return debitFailedReason;
    }

    public void setDebitFailedReason(String debitFailedReason) {
        this.debitFailedReason = debitFailedReason;
    }


    public String getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(String transactionFee) {
        this.transactionFee = transactionFee;
    }

    public String getTotalToPay() {
        return totalToPay;
    }

    public void setTotalToPay(String totalToPay) {
        this.totalToPay = totalToPay;
    }

    public boolean isRefunded() {
        return refunded;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public Integer getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(Integer creditCard) {
        this.creditCard = creditCard;
    }

    public Integer getTrip() {
        return trip;
    }

    public void setTrip(Integer trip) {
        this.trip = trip;
    }

    public Float getDriveTime() {
        return driveTime;
    }

    public void setDriveTime(Float driveTime) {
        this.driveTime = driveTime;
    }

    public Float getParkedTime() {
        return parkedTime;
    }

    public void setParkedTime(Float parkedTime) {
        this.parkedTime = parkedTime;
    }

    public Float getDriveFare() {
        return driveFare;
    }

    public void setDriveFare(Float driveFare) {
        this.driveFare = driveFare;
    }

    public Float getParkedFare() {
        return parkedFare;
    }

    public void setParkedFare(Float parkedFare) {
        this.parkedFare = parkedFare;
    }

    public Float getTax() {
        return tax;
    }

    public void setTax(Float tax) {
        this.tax = tax;
    }

    public Float getTrustAndSafetyFee() {
        return this.trustAndSafetyFee;
    }

    public void setTrustAndSafetyFee(Float trustAndSafetyFee) {
        this.trustAndSafetyFee = trustAndSafetyFee;
    }

    public ArrayList<Discount> getDiscounts() {
        // Returns the stored list itself, so any change a caller makes to it shows up in this
        // object.
        return discounts;
    }

    public void setDiscounts(ArrayList<Discount> discounts) {
        this.discounts = discounts;
    }
    public String getShortReceiptId(){
        return this.shortReceiptId;
    }
    public void setShortReceiptId(String shortReceiptId){
        this.shortReceiptId = shortReceiptId;
    }


}
