/*
 * Makes a DamageLocationRequest ready for use by filling its inherited fields from an Android
 * Context. create calls the private constructor, which keeps the context and then runs initialize
 * to set the user and settings stores, the error text and the API client.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class DamageLocationRequestProvider extends DamageLocationRequest {
  private Context context;

  public static DamageLocationRequestProvider create(Context context) {
    return new DamageLocationRequestProvider(context);
  }

  private DamageLocationRequestProvider(Context context) {
    this.context = context;
    // This call must come after the context is stored, since initialize reads that field.
    initialize();
  }

  private void initialize() {
    sessionStore = new UserPrefs(context);
    settingsStore = new SettingsPrefs(context);
    defaultErrorMessage = context.getResources().getString(R.string.default_network_error);
    apiClient = AppApiClient.getInstance(context);
  }
}
