/*
 * Makes a DamageTypeRequest ready for use by filling its inherited fields from an Android Context.
 * create calls the private constructor, which keeps the context and then runs initialize to set
 * the stores, the network error text and the API client.
 */
package com.lordedex.presenter;

import android.content.Context;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.SettingsPrefs;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.rest.AppApiClient;

public final class DamageTypeRequestProvider extends DamageTypeRequest {
  private Context context;

  public static DamageTypeRequestProvider create(Context context) {
    return new DamageTypeRequestProvider(context);
  }

  private DamageTypeRequestProvider(Context context) {
    this.context = context;
    // initialize depends on the context being set just before it runs.
    initialize();
  }

  private void initialize() {
    sessionStore = new UserPrefs(context);
    settingsStore = new SettingsPrefs(context);
    defaultErrorMessage = context.getResources().getString(R.string.default_network_error);
    apiClient = AppApiClient.getInstance(context);
  }
}
