/*
 * Creates a PasswordPresenter and sets its inherited session store, settings store, default
 * network error text and API client from the given Context in the private constructor. Because the
 * constructor is private, create is the only way in.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class PasswordPresenterFactory extends PasswordPresenter {

    private Context context;

    private PasswordPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static PasswordPresenterFactory create(Context context) {
        return new PasswordPresenterFactory(context);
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
