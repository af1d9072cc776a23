/*
 * Typed accessors for per-session user state in the private shared-preferences file "Prefs": the
 * login flag, tokens and their expiry times, customer identity, and the highest rental ids already
 * handled for each kind of rental notice. Each getter returns a new field wrapper for one key, so
 * values persist across restarts.
 */
package com.lordedex.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPrefs extends SharedPreferencesHelper {

    public UserPrefs(Context context) {
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
    }

    public BooleanPrefField isLoggedIn() {
        return booleanField("loggedIn", false);
    }

    public StringPrefField getAuthToken() {
        return stringField("authToken", "");
    }

    public StringPrefField getFirebaseToken() {
        return stringField("firebaseToken", "");
    }

    public LongPrefField getAuthTokenExpires() {
        // Stored as a long with default 0, so an absent expiry reads as zero; callers decide how
        // to compare it with the current time.
        return longField("authTokenExpires", 0L);
    }

    public LongPrefField getFirebaseTokenExpires() {
        return longField("firebaseTokenExpires", 0L);
    }

    public IntPrefField getAppVersion() {
        return intField("appVersion", 0);
    }

    public IntPrefField getCustomerId() {
        return intField("customerId", 0);
    }

    public StringPrefField getCustomerName() {
        return stringField("customerName", "");
    }

    public IntPrefField getSliderPositionIndex() {
        return intField("sliderPositionIndex", 0);
    }

    /**
     * The id fields default to 0, so any positive rental id compares greater the first time.
     * CustomerPresenter raises each stored id after posting its event, so each notice is posted
     * once per rental.
     */
    public IntPrefField getCancelId() {
        return intField("cancelId", 0);
    }

    public IntPrefField getRateId() {
        return intField("rateId", 0);
    }

    public IntPrefField getNackId() {
        return intField("nackId", 0);
    }

    public IntPrefField getAckId() {
        return intField("ackId", 0);
    }

    public IntPrefField getRentalId() {
        return intField("rentalId", 0);
    }

    public LongPrefField getAlertCancelTimeoutAt() {
        return longField("alertCancelTimeoutAt", 0L);
    }

    public StringPrefField getCarSharingServices() {
        return stringField("carSharingServices", "");
    }
}
