/*
 * Makes a CustomerRequest ready for use by filling its inherited fields from an Android Context.
 * The create factory calls the private constructor, which keeps the context and then runs
 * initialize to set the stores, the network error text and the API client.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class CustomerRequestProvider extends CustomerRequest {
  private Context context;

  public static CustomerRequestProvider create(Context context) {
    return new CustomerRequestProvider(context);
  }

  private CustomerRequestProvider(Context context) {
    // initialize reads the context field, so the field has to be assigned first.
    this.context = context;
    initialize();
  }

  private void initialize() {
    sessionStore = new UserPrefs(context);
    settingsStore = new SettingsPrefs(context);
    defaultErrorMessage = context.getResources().getString(R.string.default_network_error);
    apiClient = AppApiClient.getInstance(context);
  }
}
