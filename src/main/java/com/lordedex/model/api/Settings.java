/*
 * Holds the service configuration that Gson fills from a JSON payload: branding colours and logo,
 * map and location options, feature flags, payment setup, scheduled-ride booking limits, passenger
 * entries and terms-of-service text. Gson reads and writes the fields directly through their
 * @SerializedName keys, so the accessors play no part in parsing. Boxed Boolean and Integer fields
 * stay null when a key is missing, while primitive boolean and int fields fall back to false and
 * 0. The only accessor with logic is getPaymentProvider, which substitutes defaultPaymentProvider
 * when no provider name is given.
 */
package com.lordedex.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Settings {

    /**
     * Kept as the raw string; nothing here parses it or checks it against a list of time zones.
     */
    @Expose
    private String timezone;
    /**
     * Starts as an empty list, so a payload without center_point leaves it empty rather than null.
     */
    @Expose
    @SerializedName("center_point")
    private List<Double> centerPoint = new ArrayList<Double>();
    @Expose
    @SerializedName("service_location")
    private String serviceLocation;
    @Expose
    @SerializedName("google_api_key")
    private String googleApiKey;
    @Expose
    @SerializedName("secondary_color")
    private String secondaryColor;
    @Expose
    @SerializedName("service_name")
    private String serviceName;
    @Expose
    @SerializedName("font_url")
    private String fontUrl;
    @Expose
    @SerializedName("firebase_url")
    private String firebaseUrl;
    @Expose
    @SerializedName("demo_features_enabled")
    private Boolean demoFeaturesEnabled;
    /**
     * The key gives no unit, and an absent key leaves the value null.
     */
    @Expose
    @SerializedName("no_show_wait_time")
    private Integer noShowWaitTime;
    @Expose
    @SerializedName("primary_color")
    private String primaryColor;
    @Expose
    @SerializedName("dispatch_phone_number")
    private String dispatchPhoneNumber;
    @Expose
    @SerializedName("agency_logo")
    private String agencyLogo;
    @Expose
    @SerializedName("google_location_search_enabled")
    private Boolean googleLocationSearchEnabled;
    @Expose
    @SerializedName("payments_enabled")
    private Boolean paymentsEnabled;
    @Expose
    @SerializedName("payments_mandatory")
    private Boolean paymentsMandatory;
    @SerializedName("payment_provider")
    private String paymentProvider;
    @Expose
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;

    @Expose
    @SerializedName("lift_vehicles_enabled")
    private Boolean liftVehiclesEnabled;

    @Expose
    @SerializedName("bike_rack_vehicles_enabled")
    private Boolean bikeRackVehiclesEnabled;

    @Expose
    @SerializedName("rider_verification_enabled")
    private Boolean riderVerificationEnabled;

    @Expose
    @SerializedName("driver_add_trip_enabled")
    private Boolean driverAddTripEnabled;

    @Expose
    @SerializedName("service_url")
    private String serviceUrl;

    /**
     * The key names give the units: minutes here, days for maxBookingDays. Convert before
     * comparing the two limits, for example 120 minutes against 7 days, that is, 10080 minutes.
     * Both are Integer and are null when absent.
     */
    @SerializedName("scheduled_rides_min_advance_booking_in_minutes")
    private Integer minBookingMinutes;

    @SerializedName("scheduled_rides_max_advance_booking_in_days")
    private Integer maxBookingDays;

    private ArrayList<Passenger> passengers;

    /**
     * This is a primitive boolean, so an absent key reads as false, unlike the boxed
     * scheduledRidesEnabled next to it, which reads as null.
     */
    @SerializedName("walking_directions_enabled")
    private boolean walkingDirectionsEnabled;

    @SerializedName("scheduled_rides_enabled")
    private Boolean scheduledRidesEnabled;

    @SerializedName("allow_profile_update")
    private boolean allowProfileUpdate;

    @SerializedName("optimized_stops_enabled")
    private boolean optimizedStopsEnabled;

    /**
     * This is a primitive int, so it reads as 0 when absent; the key gives no unit.
     */
    @SerializedName("show_optimization_infowindow_time")
    private int showOptimizationInfowindowTime;

    @SerializedName("show_full_address")
    private boolean showFullAddress;

    /**
     * Null when absent, while the primitive termsOfServiceVersion reads as 0 in the same case.
     */
    @SerializedName("terms_of_service_text")
    String termsOfServiceText;

    @SerializedName("terms_of_service_version")
    int termsOfServiceVersion;

    @SerializedName("lock_button_display_distance")
    int lockButtonDisplayDistance;

    /**
     * This is a primitive boolean, so it is false both when the key is absent and when the key is
     * sent as false.
     */
    @SerializedName("jumio_enabled")
    boolean jumioEnabled;

    public static final String stripePaymentProvider = "stripe";
    public static final String braintreePaymentProvider = "braintree";
    /**
     * defaultPaymentProvider refers to stripePaymentProvider, so changing that constant also
     * changes the value that getPaymentProvider falls back to.
     */
    public static final String defaultPaymentProvider = stripePaymentProvider;
    /**
     * 
     * @return
     *     The centerPoint
     */
    public List<Double> getCenterPoint() {
        // Returns the live list, so any change a caller makes to it shows up in this object.
        return centerPoint;
    }

    /**
     * 
     * @param centerPoint
     *     The center_point
     */
    public void setCenterPoint(List<Double> centerPoint) {
        // Stores the given reference as it is; passing null replaces the empty default list with
        // null.
        this.centerPoint = centerPoint;
    }

    /**
     * 
     * @return
     *     The serviceLocation
     */
    public String getServiceLocation() {
        return serviceLocation;
    }

    /**
     * 
     * @param serviceLocation
     *     The service_location
     */
    public void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    /**
     * 
     * @return
     *     The googleApiKey
     */
    public String getGoogleApiKey() {
        return googleApiKey;
    }

    /**
     * 
     * @param googleApiKey
     *     The google_api_key
     */
    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    /**
     * 
     * @return
     *     The fontUrl
     */
    public String getFontUrl() {
        return fontUrl;
    }

    /**
     * 
     * @param fontUrl
     *     The font_url
     */
    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    /**
     * 
     * @return
     *     The serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 
     * @param serviceName
     *     The service_name
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     *
     * @return
     *     The noShowWaitTime
     */
    public Integer getNoShowWaitTime() {
        return noShowWaitTime;
    }

    /**
     *
     * @param noShowWaitTime
     *     The no_show_wait_time
     */
    public void setNoShowWaitTime(Integer noShowWaitTime) {
        this.noShowWaitTime = noShowWaitTime;
    }

    public String getFirebaseUrl() {
        return firebaseUrl;
    }

    public void setFirebaseUrl(String firebaseUrl) {
        this.firebaseUrl = firebaseUrl;
    }

    public Boolean getDemoFeaturesEnabled() {
        return this.demoFeaturesEnabled;
    }

    public void setDemoFeaturesEnabled(Boolean demoFeaturesEnabled){
        this.demoFeaturesEnabled = demoFeaturesEnabled;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public Boolean getGoogleLocationSearchEnabled() {
        return googleLocationSearchEnabled;
    }

    public void setGoogleLocationSearchEnabled(Boolean googleLocationSearchEnabled) {
        this.googleLocationSearchEnabled =googleLocationSearchEnabled;
    }

    public Boolean getLiftVehiclesEnabled() {
        return liftVehiclesEnabled;
    }


    public void setLiftVehiclesEnabled(Boolean liftVehiclesEnabled) {
        this.liftVehiclesEnabled = liftVehiclesEnabled;
    }

    public String getServiceUrl() {
        return this.serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public Boolean getBikeRackVehiclesEnabled() { return bikeRackVehiclesEnabled; }

    public void setBikeRackVehiclesEnabled(Boolean bikeRackVehiclesEnabled) {
        this.bikeRackVehiclesEnabled = bikeRackVehiclesEnabled;
    }

    public Boolean getDriverAddTripEnabled() { return driverAddTripEnabled; }

    public void setDriverAddTripEnabled(Boolean driverAddTripEnabled) {
        this.driverAddTripEnabled = driverAddTripEnabled;
    }

    public Boolean getRiderVerificationEnabled() { return riderVerificationEnabled; }

    public void setRiderVerificationEnabled(Boolean riderVerificationEnabled) {
        this.riderVerificationEnabled = riderVerificationEnabled;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getDispatchPhoneNumber() {
        return dispatchPhoneNumber;
    }

    public void setDispatchPhoneNumber(String dispatchPhoneNumber) {
        this.dispatchPhoneNumber = dispatchPhoneNumber;
    }

    public String getAgencyLogo() {
        return agencyLogo;
    }

    public void setAgencyLogo(String agencyLogo) {
        this.agencyLogo = agencyLogo;
    }

    public Boolean getPaymentsEnabled() {
        return paymentsEnabled;
    }

    public void setPaymentsEnabled(Boolean paymentsEnabled) {
        this.paymentsEnabled = paymentsEnabled;
    }

    public String getPaymentProvider() {
        // StringUtils.isEmpty is true for both null and "", so either one returns
        // defaultPaymentProvider and the result is never null. A value such as " " is not empty
        // and is returned unchanged.
        return StringUtils.isEmpty(paymentProvider) ? defaultPaymentProvider : paymentProvider;
    }

    public void setPaymentProvider(String paymentProvider) {
        // Stores the raw value, including null or empty; the fallback applies only when reading
        // through getPaymentProvider.
        this.paymentProvider = paymentProvider;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public void setStripePublishableKey(String stripePublishableKey) {
        this.stripePublishableKey = stripePublishableKey;
    }


    public ArrayList<Passenger> getPassengers() {
        // Returns the stored list itself, which is null when the payload had no passengers key.
        return this.passengers;
    }

    public void setPassengers(ArrayList<Passenger> passengers) {
        this.passengers = passengers;
    }

    public Integer getMaxBookingDays() {
        return maxBookingDays;
    }

    public void setMaxBookingDays(Integer maxBookingDays) {
        this.maxBookingDays = maxBookingDays;
    }

    public Integer getMinBookingMinutes() {
        return minBookingMinutes;
    }

    public void setMinBookingMinutes(Integer minBookingMinutes) {
        this.minBookingMinutes = minBookingMinutes;
    }

    public boolean isWalkingDirectionsEnabled() {
        return walkingDirectionsEnabled;
    }

    public void setWalkingDirectionsEnabled(boolean walkingDirectionsEnabled) {
        this.walkingDirectionsEnabled = walkingDirectionsEnabled;
    }

    public Boolean getScheduledRidesEnabled() {
        // This is boxed, unlike the primitive flags around it, so null means the key was absent
        // rather than false.
        return scheduledRidesEnabled;
    }

    public void setScheduledRidesEnabled(Boolean scheduledRidesEnabled) {
        this.scheduledRidesEnabled = scheduledRidesEnabled;
    }


    public boolean isOptimizedStopsEnabled() {
        return optimizedStopsEnabled;
    }

    public void setOptimizedStopsEnabled(boolean optimizedStopsEnabled) {
        this.optimizedStopsEnabled = optimizedStopsEnabled;
    }

    public Boolean getPaymentsMandatory() {
        return this.paymentsMandatory;
    }

    public void setPaymentsMandatory(Boolean paymentsMandatory) {
        this.paymentsMandatory = paymentsMandatory;
    }

    public int getShowOptimizationInfowindowTime() {
        return showOptimizationInfowindowTime;
    }

    public void setShowOptimizationInfowindowTime(int showOptimizationInfowindowTime) {
        this.showOptimizationInfowindowTime = showOptimizationInfowindowTime;
    }

    public boolean isShowFullAddress() {
        return showFullAddress;
    }

    public void setShowFullAddress(boolean showFullAddress) {
        this.showFullAddress = showFullAddress;
    }

    public boolean allowProfileUpdate() {
        // Gson reads the allowProfileUpdate field directly, so the name of this accessor, which
        // has no get or is prefix, has no effect on parsing.
        return this.allowProfileUpdate;
    }

    public void setAllowProfileUpdate(boolean allowProfileUpdate) {
        this.allowProfileUpdate = allowProfileUpdate;
    }


    public String getTermsOfServiceText() {
        return termsOfServiceText;
    }

    public void setTermsOfServiceText(String termsOfServiceText) {
        this.termsOfServiceText = termsOfServiceText;
    }

    public int getTermsOfServiceVersion() {
        return termsOfServiceVersion;
    }

    public void setTermsOfServiceVersion(int termsOfServiceVersion) {
        this.termsOfServiceVersion = termsOfServiceVersion;
    }

    public boolean isJumioEnabled() {
        return jumioEnabled;
    }

    public void setJumioEnabled(boolean jumioEnabled) {
        this.jumioEnabled = jumioEnabled;
    }

    public int getLockButtonDisplayDistance() {
        // This is a primitive int, so it reads as 0 when the key is absent; the key gives no unit.
        return lockButtonDisplayDistance;
    }

    public void setLockButtonDisplayDistance(int lockButtonDisplayDistance) {
        this.lockButtonDisplayDistance = lockButtonDisplayDistance;
    }

}
