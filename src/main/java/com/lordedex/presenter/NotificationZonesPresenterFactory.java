/*
 * Builds a NotificationZonesPresenter with its session store, settings store, default network
 * error text and API client taken from an Android Context. The constructor is private and does
 * this work, so create hands back an instance with every inherited field already set.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class NotificationZonesPresenterFactory extends NotificationZonesPresenter {

    private Context context;

    private NotificationZonesPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static NotificationZonesPresenterFactory create(Context context) {
        return new NotificationZonesPresenterFactory(context);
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
