/*
 * Lazily builds one process-wide CarSharingVehiclesPresenter bound to the application Context. It
 * fills the dependencies the parent expects, including the context that start reads to build the
 * database URL.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton of {@link CarSharingVehiclesPresenter}.
 */
public final class CarSharingVehiclesPresenterSingleton extends CarSharingVehiclesPresenter {

    private static CarSharingVehiclesPresenterSingleton instance;

    private Context appContext;

    private CarSharingVehiclesPresenterSingleton(Context context) {
        this.appContext = context;
    }

    /**
     * Static 'instance' method
     */
    public static CarSharingVehiclesPresenterSingleton getInstance(Context context) {
        if (instance == null) {
            // The current OnViewChangedNotifier is replaced with null while the instance is built
            // and restored afterwards, so construction leaves whatever notifier the caller had
            // installed in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application Context is stored rather than the caller's, so the singleton keeps
            // no reference to a shorter-lived component.
            instance = new CarSharingVehiclesPresenterSingleton(context.getApplicationContext());
            instance.initDependencies();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance;
    }

    private void initDependencies() {
        sessionStore = new UserPrefs(appContext);
        settingsStore = new SettingsPrefs(appContext);
        defaultErrorMessage = appContext.getResources().getString(R.string.default_network_error);
        apiClient = AppApiClient.getInstance(appContext);
        // Must be set before start is called, because start reads context to get the endpoint
        // resource.
        context = appContext;
    }

}
