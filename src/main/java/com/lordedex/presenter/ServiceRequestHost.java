/*
 * Builds a CardsPresenter from an Android Context in the same way the request providers in this
 * package do. The static create method is the only way to get an instance, since the constructor
 * is private. The constructor stores the context and then calls initialize. initialize sets the
 * inherited user store, settings store, default network error message and API client, so these
 * fields are ready before the caller uses the presenter.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class ServiceRequestHost extends CardsPresenter {
    private Context context;

    // ----------------------------------------------------------------------
    // STATIC
    // ----------------------------------------------------------------------

    public static ServiceRequestHost create(Context context) {
        return new ServiceRequestHost(context);
    }

    // ----------------------------------------------------------------------
    // PRIVATE CONSTRUCTORS
    // ----------------------------------------------------------------------

    private ServiceRequestHost(Context context) {
        this.context = context;
        // Calling this after the context is assigned matters, because each line of initialize
        // reads that field.
        initialize();
    }

    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------

    private void initialize() {
        sessionStore = new UserPrefs(context);
        settingsStore = new SettingsPrefs(context);
        // The network error text is read from the app resources through this context.
        defaultErrorMessage = context.getResources().getString(R.string.default_network_error);
        // The API client comes from AppApiClient.getInstance, like in the other providers.
        apiClient = AppApiClient.getInstance(context);
    }
}
