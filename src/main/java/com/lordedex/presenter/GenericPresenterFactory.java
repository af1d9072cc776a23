/*
 * Creates a RideApiPresenter and, in its private constructor, fills the inherited session store,
 * settings store, default network error text and API client from an Android Context. The instance
 * returned by create is ready for setView and attach.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class GenericPresenterFactory extends RideApiPresenter {

    private Context context;

    private GenericPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static GenericPresenterFactory create(Context context) {
        return new GenericPresenterFactory(context);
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
