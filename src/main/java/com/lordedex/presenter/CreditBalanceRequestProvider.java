/*
 * Makes a CreditBalanceRequest ready for use by filling its inherited fields from an Android
 * Context. The create factory calls the private constructor, which keeps the context and then runs
 * initialize to set the user and settings stores, the default network error text and the shared
 * API client.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class CreditBalanceRequestProvider extends CreditBalanceRequest {
  private Context context;

  public static CreditBalanceRequestProvider create(Context context) {
    return new CreditBalanceRequestProvider(context);
  }

  private CreditBalanceRequestProvider(Context context) {
    // The context is stored before initialize runs, because every assignment there reads this
    // field.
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
