/*
 * Fills the CardPresenter's inherited stores, default error text and API client from an Android
 * Context inside the private constructor, so the presenter is complete once create returns.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

/**
 * Builds a CardPresenter with sessionStore set, which createCard reads; create is the only entry
 * point.
 */
public final class CardPresenterFactory extends CardPresenter {

    private Context context;

    private CardPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static CardPresenterFactory create(Context context) {
        return new CardPresenterFactory(context);
    }

    /**
     * Runs once from the constructor; the error string comes from app resources, and the client is
     * the one returned by AppApiClient.getInstance.
     */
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
