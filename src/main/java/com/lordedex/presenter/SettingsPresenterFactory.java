/*
 * Creates a SettingsPresenter and sets its inherited session store, settings store, default
 * network error text and API client from an Android Context in the private constructor. The
 * settings store set here is the one applySettings writes into.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class SettingsPresenterFactory extends SettingsPresenter {

    private Context context;

    private SettingsPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static SettingsPresenterFactory create(Context context) {
        return new SettingsPresenterFactory(context);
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
