/*
 * Creates a ReleasePresenter and, inside its private constructor, sets the four inherited fields
 * (session store, settings store, default network error text, API client) from an Android Context
 * before create returns it.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class ReleasePresenterFactory extends ReleasePresenter {

    private Context context;

    private ReleasePresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static ReleasePresenterFactory create(Context context) {
        return new ReleasePresenterFactory(context);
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
