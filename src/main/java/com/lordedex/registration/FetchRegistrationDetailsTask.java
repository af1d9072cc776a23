/*
 * Fetches car-sharing registration details off the main thread for the customer held in
 * CustomerCache, adding the last location from LocationTracker when one is known. Cancellation, a
 * missing customer or an IOException each yield null, which reaches the task's result callbacks
 * unchanged. doInBackground is final, so subclasses can only act on the outcome.
 */
package com.lordedex.registration;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.lordedex.model.Customer;
import com.lordedex.model.Product;
import com.lordedex.model.RegistrationDetails;
import com.lordedex.presenter.RegistrationApi;
import com.lordedex.util.CustomerCache;
import com.lordedex.util.LocationTracker;

import java.io.IOException;

/**
 * AsyncTask for fetching the registration details.
 */
public abstract class FetchRegistrationDetailsTask extends AsyncTask<Void, Void, RegistrationDetails> {

    private final RegistrationApi apiService;

    protected FetchRegistrationDetailsTask(RegistrationApi apiService) {
        this.apiService = apiService;
    }

    @Override
    protected final RegistrationDetails doInBackground(Void... params) {
        // Stays null unless a request completes; cancellation is checked only once, before any
        // request is made.
        RegistrationDetails registrationDetails = null;
        if (!isCancelled()) {
            // A null customer skips the request entirely instead of failing.
            Customer customer = CustomerCache.getInstance().getCustomer();
            if (customer != null) {
                LatLng latLng = LocationTracker.getInstance().getLastLatLng();
                Product product = Product.CAR_SHARING;
                try {
                    // Without a known location the request carries no coordinates.
                    if (latLng == null) {
                        registrationDetails = apiService.getRegistrationDetails(customer, product);
                    } else {
                        registrationDetails = apiService.getRegistrationDetailsAt(customer, latLng.latitude, latLng.longitude, product);
                    }
                } catch (IOException e) {
                    // a failed request yields no details
                }
            }
        }
        return registrationDetails;
    }
}
