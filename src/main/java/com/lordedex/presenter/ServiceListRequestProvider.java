/*
 * Makes a ServiceListRequest ready for use by filling its inherited fields from an Android
 * Context. create calls the private constructor, which keeps the context and then runs initialize
 * to set the stores, the error text and the API client.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class ServiceListRequestProvider extends ServiceListRequest {
  private Context context;

  public static ServiceListRequestProvider create(Context context) {
    return new ServiceListRequestProvider(context);
  }

  private ServiceListRequestProvider(Context context) {
    this.context = context;
    // The context must be stored before this call, because initialize reads it.
    initialize();
  }

  private void initialize() {
    sessionStore = new UserPrefs(context);
    settingsStore = new SettingsPrefs(context);
    defaultErrorMessage = context.getResources().getString(R.string.default_network_error);
    apiClient = AppApiClient.getInstance(context);
  }
}
