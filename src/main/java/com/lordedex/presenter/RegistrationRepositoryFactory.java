/*
 * Builds a RegistrationRepository whose only dependency, apiClient, comes from
 * AppApiClient.getInstance with the given Context. The constructor is private, so create is the
 * sole entry point.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.rest.AppApiClient;

public final class RegistrationRepositoryFactory extends RegistrationRepository {

    private Context context;

    private RegistrationRepositoryFactory(Context context) {
        this.context = context;
        initDependencies();
    }

    public static RegistrationRepositoryFactory create(Context context) {
        return new RegistrationRepositoryFactory(context);
    }

    private void initDependencies() {
        // ApiClient
        apiClient = AppApiClient.getInstance(context);
    }
}
