/*
 * Builds a RatingReasonsPresenter whose inherited stores, default network error text and API
 * client are all filled from an Android Context in the private constructor. Callers obtain it only
 * through create, which returns a presenter ready for setView.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class RatingReasonsPresenterFactory extends RatingReasonsPresenter {

    private Context context;

    private RatingReasonsPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static RatingReasonsPresenterFactory create(Context context) {
        return new RatingReasonsPresenterFactory(context);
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
