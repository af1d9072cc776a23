/*
 * Creates a CouponPresenter and, in the private constructor, sets the four inherited fields
 * (session store, settings store, default network error text and API client) from an Android
 * Context, so the instance returned by create has them filled.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class SupportPresenterFactory extends CouponPresenter {

    private Context context;

    private SupportPresenterFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static SupportPresenterFactory create(Context context) {
        return new SupportPresenterFactory(context);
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
