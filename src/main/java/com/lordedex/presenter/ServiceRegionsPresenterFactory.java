/*
 * Builds a ServiceRegionsPresenter whose inherited stores, default network error text and API
 * client are filled from an Android Context in the private constructor. Because that constructor
 * is private, instances come only from create.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class ServiceRegionsPresenterFactory extends ServiceRegionsPresenter {

    private Context context;

    private ServiceRegionsPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static ServiceRegionsPresenterFactory create(Context context) {
        return new ServiceRegionsPresenterFactory(context);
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
