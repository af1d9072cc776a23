/*
 * Typed accessors for app-wide settings kept in the private shared-preferences file
 * "SettingsPrefs", built on the AndroidAnnotations SharedPreferencesHelper. Each getter returns a
 * new field wrapper bound to one key and its default. The wrapper's get returns that default while
 * the key is absent, and put writes the key. Nothing here caches values, so writers and readers
 * share state only through the preferences file. The Context is kept solely to resolve the default
 * of the Firebase URL from resources.
 */
package com.lordedex.prefs;

import android.content.Context;

import com.lordedex.carsharing.omni.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SettingsPrefs extends SharedPreferencesHelper {
    /**
     * Used only by getFirebaseUrl, which reads its default string resource each time it is called.
     */
    private Context context;

    public SettingsPrefs(Context context) {
        // The file name and MODE_PRIVATE select the store, so any other code that opens
        // "SettingsPrefs" on the same app sees these values.
        super(context.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE));
        this.context = context;
    }

    public BooleanPrefField isJumioEnabled() {
        // Unlike every other boolean flag here, this one defaults to true, so it reads as enabled
        // until false is stored.
        return booleanField("jumioEnabled", true);
    }

    public BooleanPrefField isPaymentsMandatory() {
        return booleanField("paymentsMandatory", false);
    }

    public BooleanPrefField isOptimizedStopsEnabled() {
        return booleanField("optimizedStopsEnabled", false);
    }

    public BooleanPrefField isLiftVehiclesEnabled() {
        return booleanField("liftVehiclesEnabled", false);
    }

    public BooleanPrefField isBikeRackVehiclesEnabled() {
        return booleanField("bikeRackVehiclesEnabled", false);
    }

    public BooleanPrefField isWalkingDirectionsEnabled() {
        return booleanField("walkingDirectionsEnabled", false);
    }

    public BooleanPrefField isShowFullAddress() {
        return booleanField("showFullAddress", false);
    }

    public BooleanPrefField isAllowProfileUpdate() {
        return booleanField("allowProfileUpdate", false);
    }

    public BooleanPrefField isScheduledRidesEnabled() {
        return booleanField("scheduledRidesEnabled", false);
    }

    public BooleanPrefField isPaymentsEnabled() {
        return booleanField("paymentsEnabled", false);
    }

    public StringPrefField getPaymentProvider() {
        // With an empty-string default, an unset provider and a stored empty value read the same;
        // use exists() to tell them apart.
        return stringField("paymentProvider", "");
    }

    public BooleanPrefField isDriverAddTripEnabled() {
        return booleanField("driverAddTripEnabled", false);
    }

    public BooleanPrefField isRiderVerificationEnabled() {
        return booleanField("riderVerificationEnabled", false);
    }

    public StringPrefField getServiceName() {
        return stringField("serviceName", "");
    }

    public StringPrefField getStripeKey() {
        return stringField("stripeKey", "");
    }

    public StringPrefField getPrimaryColor() {
        // Colors are stored as hex strings, so callers parse them; nothing here checks that a
        // stored value is a valid color.
        return stringField("primaryColor", "#22AAFF");
    }

    public StringPrefField getSecondaryColor() {
        return stringField("secondaryColor", "#2EB82E");
    }

    public StringPrefField getDispatchPhoneNumber() {
        return stringField("dispatchPhoneNumber", "");
    }

    public StringPrefField getFirebaseUrl() {
        // The default is resolved from resources on each call. A stored URL overrides it, and
        // removing the key falls back to the bundled endpoint.
        return stringField("firebaseUrl", context.getResources().getString(R.string.firebase_endpoint));
    }

    public StringPrefField getCenterLat() {
        // Coordinates are kept as decimal-degree text rather than numbers, so readers must parse
        // them.
        return stringField("centerLat", "47.613217");
    }

    public StringPrefField getCenterLng() {
        return stringField("centerLng", "-122.3443657");
    }

    public StringPrefField getAgencyLogo() {
        return stringField("agencyLogo", "");
    }

    public StringPrefField getServiceUrl() {
        return stringField("serviceUrl", "");
    }

    public IntPrefField getShowOptimizedInfoWindowTime() {
        // Int fields return the shown default only when the key is absent; no range is enforced,
        // so a stored zero or negative value comes back unchanged.
        return intField("showOptimizedInfoWindowTime", 30);
    }

    public IntPrefField getScheduledRidesMinAdvancedBookingInMinutes() {
        return intField("scheduledRidesMinAdvancedBookingInMinutes", 30);
    }

    public IntPrefField getScheduledRidesMaxAdvancedBookingInDays() {
        return intField("scheduledRidesMaxAdvancedBookingInDays", 40);
    }

    public IntPrefField getTos() {
        return intField("tos", 0);
    }

    public IntPrefField getLockButtonDisplayDistance() {
        return intField("lockButtonDisplayDistance", 350);
    }
}
