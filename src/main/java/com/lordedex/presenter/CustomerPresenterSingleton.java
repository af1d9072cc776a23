/*
 * Lazily creates the single CustomerPresenter for the process, bound to the application Context,
 * and fills the dependencies the parent reads. initDependencies sets context before calling
 * initRefs, because initRefs reads the endpoint resource through it and gives it to the
 * RentalListener.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton of {@link CustomerPresenter}.
 */
public final class CustomerPresenterSingleton extends CustomerPresenter {

    private static CustomerPresenterSingleton instance;

    private Context appContext;

    private CustomerPresenterSingleton(Context context) {
        this.appContext = context;
    }

    /**
     * Static 'instance' method
     */
    public static CustomerPresenterSingleton getInstance(Context context) {
        if (instance == null) {
            // The current OnViewChangedNotifier is set to null while the instance is built and
            // restored afterwards, so construction leaves whatever notifier the caller had
            // installed in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new CustomerPresenterSingleton(context.getApplicationContext());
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
        context = appContext;
        initRefs();
    }

}
