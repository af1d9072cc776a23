/*
 * Lazily creates the single SystemStatusPresenter for the process with the application Context,
 * fills its dependencies and subscribes at once. The first getInstance call therefore already
 * starts following system status.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton of {@link SystemStatusPresenter}.
 */
public final class SystemStatusPresenterSingleton extends SystemStatusPresenter {

    private static SystemStatusPresenterSingleton instance;

    private Context context;

    private SystemStatusPresenterSingleton(Context context) {
        this.context = context;
    }

    /**
     * Static 'instance' method
     */
    public static SystemStatusPresenterSingleton getInstance(Context context) {
        if (instance == null) {
            // The current OnViewChangedNotifier is set to null during construction and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SystemStatusPresenterSingleton(context.getApplicationContext());
            instance.initDependencies();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initDependencies() {
        sessionStore = new UserPrefs(context);
        settingsStore = new SettingsPrefs(context);
        defaultErrorMessage = context.getResources().getString(R.string.default_network_error);
        apiClient = AppApiClient.getInstance(context);
        // Must follow the settingsStore assignment, since subscribe reads the Firebase URL from
        // it. After unsubscribe, later getInstance calls do not subscribe again because the
        // instance already exists.
        subscribe();
    }

}
