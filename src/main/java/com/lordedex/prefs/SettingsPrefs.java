package com.lordedex.prefs;

import android.content.Context;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.a.b_2;
import org.androidannotations.api.a.c_2;
import org.androidannotations.api.a.f;
import org.androidannotations.api.a.g;

/**
 * Service settings, kept in their own "SettingsPrefs" file apart from UserPrefs. Each getter pairs
 * a key with the value written beside it.
 */
public final class SettingsPrefs extends f {
    /**
     * Kept so that getFirebaseUrl can read its resource string on every call. The presenter
     * singletons pass an application context here.
     */
    private Context context;

    public SettingsPrefs(Context context) {
        super(context.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE));
        this.context = context;
    }

    public b_2 isJumioEnabled() {
        return a("jumioEnabled", true);
    }

    public b_2 isPaymentsMandatory() {
        return a("paymentsMandatory", false);
    }

    public b_2 isOptimizedStopsEnabled() {
        return a("optimizedStopsEnabled", false);
    }

    public b_2 isLiftVehiclesEnabled() {
        return a("liftVehiclesEnabled", false);
    }

    public b_2 isBikeRackVehiclesEnabled() {
        return a("bikeRackVehiclesEnabled", false);
    }

    public b_2 isWalkingDirectionsEnabled() {
        return a("walkingDirectionsEnabled", false);
    }

    public b_2 isShowFullAddress() {
        return a("showFullAddress", false);
    }

    public b_2 isAllowProfileUpdate() {
        return a("allowProfileUpdate", false);
    }

    public b_2 isScheduledRidesEnabled() {
        return a("scheduledRidesEnabled", false);
    }

    public b_2 isPaymentsEnabled() {
        return a("paymentsEnabled", false);
    }

    public g getPaymentProvider() {
        return a("paymentProvider", "");
    }

    public b_2 isDriverAddTripEnabled() {
        return a("driverAddTripEnabled", false);
    }

    public b_2 isRiderVerificationEnabled() {
        return a("riderVerificationEnabled", false);
    }

    public g getServiceName() {
        return a("serviceName", "");
    }

    public g getStripeKey() {
        return a("stripeKey", "");
    }

    /**
     * Colors are hex strings in #RRGGBB form, for example "#22AAFF", and callers must parse them.
     */
    public g getPrimaryColor() {
        return a("primaryColor", "#22AAFF");
    }

    public g getSecondaryColor() {
        return a("secondaryColor", "#2EB82E");
    }

    public g getDispatchPhoneNumber() {
        return a("dispatchPhoneNumber", "");
    }

    public g getFirebaseUrl() {
        return a("firebaseUrl", context.getResources().getString(R.string.firebase_endpoint));
    }

    /**
     * Coordinates are held as strings, e.g. "47.613217" and "-122.3443657", and must be parsed
     * before they can be used as numbers.
     */
    public g getCenterLat() {
        return a("centerLat", "47.613217");
    }

    public g getCenterLng() {
        return a("centerLng", "-122.3443657");
    }

    public g getAgencyLogo() {
        return a("agencyLogo", "");
    }

    public g getServiceUrl() {
        return a("serviceUrl", "");
    }

    public c_2 getShowOptimizedInfoWindowTime() {
        return a("showOptimizedInfoWindowTime", 30);
    }

    /**
     * The unit is in each name: the 30 beside the minimum is in minutes, and the 40 beside the
     * maximum is in days.
     */
    public c_2 getScheduledRidesMinAdvancedBookingInMinutes() {
        return a("scheduledRidesMinAdvancedBookingInMinutes", 30);
    }

    public c_2 getScheduledRidesMaxAdvancedBookingInDays() {
        return a("scheduledRidesMaxAdvancedBookingInDays", 40);
    }

    public c_2 getTos() {
        return a("tos", 0);
    }

    public c_2 getLockButtonDisplayDistance() {
        return a("lockButtonDisplayDistance", 350);
    }
}
