/*
 * Models one reservation or rental as received from the backend, read by Gson from snake_case
 * keys. Most fields pass straight through accessors, but several getters derive their values. The
 * reservation code and cancellation reason strings are matched case-insensitively into the Status
 * and CancellationReason enums. The vehicle is kept as raw JSON and parsed into a
 * CarSharingVehicle only on request, and isBooked depends only on whether bookedAt is set. Untyped
 * JSON values such as fuel levels and parking fees are held as Object.
 */
package com.lordedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordedex.model.api.Payment;

import java.util.ArrayList;

public class Rental {

    /**
     * The result type of getReservationCode; the JSON carries these codes as plain strings, not as
     * enum values.
     */
    public enum Status {
        ACK,
        NACK,
        NACKRESERVED,
        NACKBOOKED,
        NACKDEFECT
    }

    /**
     * The result type of getCancellationReason, which maps the backend's camelCase strings onto
     * these constants.
     */
    public enum CancellationReason {
        TIMEOUT,
        CUSTOMER,
        TECHNICAL,
        CALL_CENTER,
        MANUAL,
        REMOTE,
        NO_RESPONSE
    }

    public enum ReservationMode {
        @SerializedName("Online")
        ONLINE,
        @SerializedName("Spontaneous Reservation")
        SPONTANEOUS
    }

    /**
     * Kept as a raw JsonElement so that getVehicle can check its shape before parsing; a JSON
     * null, number, string or array here makes getVehicle return null.
     */
    @Expose
    @SerializedName("vehicle")
    private JsonElement vehicle;

    /**
     * A primitive, so a missing key leaves 0 instead of null; the same holds for validity and
     * customer.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("valid_until")
    private String validUntil;

    @Expose
    @SerializedName("validity")
    private int validity;

    @Expose
    @SerializedName("event_id")
    private String eventId;

    /**
     * Primitive booleans default to false when the key is absent, and this applies to
     * hasRentalData as well.
     */
    @Expose
    @SerializedName("in_progress")
    private boolean inProgress;

    @Expose
    @SerializedName("has_rental_data")
    private boolean hasRentalData;

    @Expose
    @SerializedName("expired_at")
    private String expiredAt;

    @Expose
    @SerializedName("cancelled_at")
    private String cancelledAt;

    @Expose
    @SerializedName("cancellation_reason")
    private String cancellationReason;

    @Expose
    @SerializedName("customer")
    private int customer;

    @Expose
    @SerializedName("reservation_code")
    private String reservationCode;

    @Expose
    @SerializedName("booked_at")
    private String bookedAt;

    @Expose
    @SerializedName("start_datetime")
    private String startDatetime;

    @Expose
    @SerializedName("end_datetime")
    private String endDatetime;

    @Expose
    @SerializedName("mileage_start")
    private String mileageStart;

    @Expose
    @SerializedName("mileage_end")
    private String mileageEnd;

    /**
     * Declared as Object, so Gson picks the Java type from the JSON value: a number arrives as
     * Double, text as String, an object as a map, and null stays null. Callers must check the type
     * before using this value or any of the other Object fields below.
     */
    @Expose
    @SerializedName("parking_fee")
    private Object parkingFee;

    @Expose
    @SerializedName("parked_times")
    private Object parkedTimes;

    @Expose
    @SerializedName("parking_fee_accepted")
    private Object parkingFeeAccepted;

    /**
     * Stored as a double, so a fractional JSON value is kept, although setIdleTime accepts only an
     * int.
     */
    @Expose
    @SerializedName("idle_time")
    private double idleTime;

    @Expose
    @SerializedName("cleanness")
    private String cleanness;

    @Expose
    @SerializedName("fuel_percent_start")
    private Object fuelPercentStart;

    @Expose
    @SerializedName("fuel_percent_end")
    private Object fuelPercentEnd;

    @Expose
    @SerializedName("fuel_liter_start")
    private Object fuelLiterStart;

    @Expose
    @SerializedName("fuel_liter_end")
    private Object fuelLiterEnd;

    @Expose
    @SerializedName("row_created_at")
    private String rowCreatedAt;

    @Expose
    @SerializedName("payment")
    private Payment payment;

    @Expose
    @SerializedName("charge_id")
    private String chargeId;

    @SerializedName("payment_display")
    private ArrayList<PaymentDisplay> paymentDisplays;

    @SerializedName("total_to_charge_display")
    private String totalToChargeDisplay;

    /**
     * Package-private, as are mileageDriven, rating, bookedAtDisplay, endDateTimeDisplay and
     * reservationMode, so other code in com.lordedex.model can read and write them without the
     * accessors.
     */
    @SerializedName("damage_screen_shown")
    boolean damageScreenShown;

    @Expose
    @SerializedName("start_location")
    private PlatformLocation startLocation;

    @Expose
    @SerializedName("end_location")
    private PlatformLocation endLocation;

    @SerializedName("mileage_driven")
    String mileageDriven;

    @SerializedName("total_time_display")
    private String totalTimeDisplay;

    @SerializedName("rating")
    Object rating;

    @SerializedName("booked_at_display")
    String bookedAtDisplay;

    @SerializedName("end_datetime_display")
    String endDateTimeDisplay;

    @SerializedName("reservation_mode")
    ReservationMode reservationMode;

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getParkedTimes() {
        return parkedTimes;
    }

    public void setParkedTimes(Object parkedTimes) {
        this.parkedTimes = parkedTimes;
    }

    public double getIdleTime() {
        return idleTime;
    }

    /**
     * Takes an int that is widened to double, so a value set here is always a whole number.
     */
    public void setIdleTime(int idleTime) {
        this.idleTime = idleTime;
    }

    public String getRowCreatedAt() {
        return rowCreatedAt;
    }

    public void setRowCreatedAt(String rowCreatedAt) {
        this.rowCreatedAt = rowCreatedAt;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isHasRentalData() {
        return hasRentalData;
    }

    public void setHasRentalData(boolean hasRentalData) {
        this.hasRentalData = hasRentalData;
    }

    public String getCancelledAt() {
        return cancelledAt;
    }

    public void setCancelledAt(String cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    /**
     * Compares the raw string case-insensitively against seven backend values in turn. For
     * example, "BYCUSTOMER" or "byCustomer" gives CUSTOMER, "noResponse" gives NO_RESPONSE, and
     * any other string gives null. The field must be non-null before the call, because the first
     * equalsIgnoreCase runs on it and a null field throws NullPointerException.
     */
    public CancellationReason getCancellationReason() {
        return cancellationReason.equalsIgnoreCase("reservationTimeout") ?
                CancellationReason.TIMEOUT : cancellationReason.equalsIgnoreCase("byCustomer") ?
                CancellationReason.CUSTOMER : cancellationReason.equalsIgnoreCase("technicalError") ?
                CancellationReason.TECHNICAL : cancellationReason.equalsIgnoreCase("byCallCenter") ?
                CancellationReason.CALL_CENTER : cancellationReason.equalsIgnoreCase("manual")?
                CancellationReason.MANUAL: cancellationReason.equalsIgnoreCase("remote") ?
                CancellationReason.REMOTE : cancellationReason.equalsIgnoreCase("noResponse") ==true ?
                CancellationReason.NO_RESPONSE : null;
    }

    public void setCancellationReason(String cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getBookedAt() {
        return bookedAt;
    }

    public void setBookedAt(String bookedAt) {
        this.bookedAt = bookedAt;
    }

    /**
     * Follows the same pattern for the reservation code: "Ack" gives ACK, "NackBooked" gives
     * NACKBOOKED, an unknown code gives null, and a null field throws NullPointerException.
     */
    public Status getReservationCode() {
        return reservationCode.equalsIgnoreCase("ack")
                ? Status.ACK :
                reservationCode.equalsIgnoreCase("nack")
                        ? Status.NACK :
                        reservationCode.equalsIgnoreCase("nackreserved")
                                ? Status.NACKRESERVED :
                                reservationCode.equalsIgnoreCase("nackbooked")
                                        ? Status.NACKBOOKED :
                                        reservationCode.equalsIgnoreCase("nackdefect")
                                                ? Status.NACKDEFECT : null;
    }

    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public String getMileageStart() {
        return mileageStart;
    }

    public void setMileageStart(String mileageStart) {
        this.mileageStart = mileageStart;
    }

    public String getMileageEnd() {
        return mileageEnd;
    }

    public void setMileageEnd(String mileageEnd) {
        this.mileageEnd = mileageEnd;
    }

    public Object getParkingFee() {
        return parkingFee;
    }

    public void setParkingFee(Object parkingFee) {
        this.parkingFee = parkingFee;
    }

    public Object getParkingFeeAccepted() {
        return parkingFeeAccepted;
    }

    public void setParkingFeeAccepted(Object parkingFeeAccepted) {
        this.parkingFeeAccepted = parkingFeeAccepted;
    }

    public Object getFuelPercentStart() {
        return fuelPercentStart;
    }

    public void setFuelPercentStart(Object fuelPercentStart) {
        this.fuelPercentStart = fuelPercentStart;
    }

    public Object getFuelPercentEnd() {
        return fuelPercentEnd;
    }

    public void setFuelPercentEnd(Object fuelPercentEnd) {
        this.fuelPercentEnd = fuelPercentEnd;
    }

    public Object getFuelLiterStart() {
        return fuelLiterStart;
    }

    public void setFuelLiterStart(Object fuelLiterStart) {
        this.fuelLiterStart = fuelLiterStart;
    }

    public Object getFuelLiterEnd() {
        return fuelLiterEnd;
    }

    public void setFuelLiterEnd(Object fuelLiterEnd) {
        this.fuelLiterEnd = fuelLiterEnd;
    }

    public String getCleanness() {
        return cleanness;
    }

    public void setCleanness(String cleanness) {
        this.cleanness = cleanness;
    }

    public int getCustomer() {
        return customer;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    public CarSharingVehicle getVehicle() {
        return vehicle instanceof JsonObject ? new Gson().fromJson(vehicle, CarSharingVehicle.class) : null;
    }

    public void setVehicle(JsonElement vehicle) {
        this.vehicle = vehicle;
    }

    public PlatformLocation getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(PlatformLocation startLocation) {
        this.startLocation = startLocation;
    }

    public PlatformLocation getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(PlatformLocation endLocation) {
        this.endLocation = endLocation;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getChargeId() {
        return chargeId;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public ArrayList<PaymentDisplay> getPaymentDisplays() {
        return paymentDisplays;
    }

    public void setPaymentDisplays(ArrayList<PaymentDisplay> paymentDisplays) {
        this.paymentDisplays = paymentDisplays;
    }

    public String getTotalToChargeDisplay() {
        return totalToChargeDisplay;
    }

    public void setTotalToChargeDisplay(String totalToChargeDisplay) {
        this.totalToChargeDisplay = totalToChargeDisplay;
    }


    public String getMileageDriven() {
        return mileageDriven;
    }

    public void setMileageDriven(String mileageDriven) {
        this.mileageDriven = mileageDriven;
    }

    public String getTotalTimeDisplay() {
        return totalTimeDisplay;
    }

    public void setTotalTimeDisplay(String totalTimeDisplay) {
        this.totalTimeDisplay = totalTimeDisplay;
    }

    public Object getRating() {
        return rating;
    }

    public void setRating(Object rating) {
        this.rating = rating;
    }

    public String getBookedAtDisplay() {
        return bookedAtDisplay;
    }

    public void setBookedAtDisplay(String bookedAtDisplay) {
        this.bookedAtDisplay = bookedAtDisplay;
    }

    public String getEndDateTimeDisplay() {
        return endDateTimeDisplay;
    }

    public void setEndDateTimeDisplay(String endDateTimeDisplay) {
        this.endDateTimeDisplay = endDateTimeDisplay;
    }

    public boolean isDamageScreenShown() {
        return damageScreenShown;
    }

    public void setDamageScreenShown(boolean damageScreenShown) {
        this.damageScreenShown = damageScreenShown;
    }

    public ReservationMode getReservationMode() {
        return reservationMode;
    }

    public void setReservationMode(ReservationMode reservationMode) {
        this.reservationMode = reservationMode;
    }

    /**
     * True whenever bookedAt holds any value, even an empty string; the booking time itself is not
     * parsed.
     */
    public boolean isBooked() {
        return this.bookedAt != null;
    }

}
