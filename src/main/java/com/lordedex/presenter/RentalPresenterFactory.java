/*
 * Creates a RentalPresenter and, in the private constructor, sets its inherited session store,
 * settings store, default network error text and API client from the given Context, so the
 * instance create returns has every inherited field set.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class RentalPresenterFactory extends RentalPresenter {

    private Context context;

    private RentalPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static RentalPresenterFactory create(Context context) {
        return new RentalPresenterFactory(context);
    }

    private void initDependencies() {
        // SessionPrefs
        sessionStore = new UserPrefs(context);

        // SettingsPrefs
        settingsStore = new SettingsPrefs(context);

        // String
        defaultErrorMessage = context.getResources().getString(R.string.default_network_error);

        // ApiClient
        apiClient = AppApiClient.getInstance(context);
    }
}
