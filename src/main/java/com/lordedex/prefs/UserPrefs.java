package com.lordedex.prefs;

import android.content.Context;

import org.androidannotations.api.a.b_2;
import org.androidannotations.api.a.c_2;
import org.androidannotations.api.a.d_2;
import org.androidannotations.api.a.f;
import org.androidannotations.api.a.g;

/**
 * Session values for the signed-in customer, one getter per key, kept in the private "Prefs" file.
 */
public final class UserPrefs extends f {

    public UserPrefs(Context context) {
        // The file name ties these getters to what is already saved on the device. A different
        // name opens a separate file, and values saved under "Prefs" would no longer be read.
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
    }

    public b_2 isLoggedIn() {
        return a("loggedIn", false);
    }

    public g getAuthToken() {
        return a("authToken", "");
    }

    public g getFirebaseToken() {
        return a("firebaseToken", "");
    }

    public d_2 getAuthTokenExpires() {
        return a("authTokenExpires", 0L);
    }

    public d_2 getFirebaseTokenExpires() {
        return a("firebaseTokenExpires", 0L);
    }

    public c_2 getAppVersion() {
        return a("appVersion", 0);
    }

    public c_2 getCustomerId() {
        return a("customerId", 0);
    }

    public g getCustomerName() {
        return a("customerName", "");
    }

    public c_2 getSliderPositionIndex() {
        return a("sliderPositionIndex", 0);
    }

    /**
     * cancelId, rateId, nackId, ackId and rentalId are compared against incoming rental ids in
     * CustomerPresenter, so their keys must stay in step with it.
     */
    public c_2 getCancelId() {
        return a("cancelId", 0);
    }

    public c_2 getRateId() {
        return a("rateId", 0);
    }

    public c_2 getNackId() {
        return a("nackId", 0);
    }

    public c_2 getAckId() {
        return a("ackId", 0);
    }

    public c_2 getRentalId() {
        return a("rentalId", 0);
    }

    public d_2 getAlertCancelTimeoutAt() {
        return a("alertCancelTimeoutAt", 0L);
    }

    public g getCarSharingServices() {
        return a("carSharingServices", "");
    }
}
