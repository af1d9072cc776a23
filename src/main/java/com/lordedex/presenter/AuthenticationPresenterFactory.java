/*
 * Builds an AuthenticationPresenter whose inherited dependencies come from an Android Context: the
 * session and settings stores, the default network error text from resources, and the client from
 * AppApiClient.getInstance. The constructor is private, so create is the only way in, and all four
 * fields are set before create returns.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class AuthenticationPresenterFactory extends AuthenticationPresenter {

    private Context context;

    private AuthenticationPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static AuthenticationPresenterFactory create(Context context) {
        return new AuthenticationPresenterFactory(context);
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
