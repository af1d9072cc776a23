/*
 * Creates one ApiClient for the process on first use, filling its prefs and endpoints from app
 * resources before building the clients. Later getInstance calls return that same object and
 * ignore their context argument.
 */
package com.lordedex.rest;

import android.content.Context;
import android.content.res.Resources;

import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppApiClient extends ApiClient {

  private static AppApiClient instance = null;
  private Context appContext = null;
  private AppApiClient(Context context){
    this.appContext = context;
  }

  public static AppApiClient getInstance(Context context) {
    if (instance == null) {
      // Installs no AndroidAnnotations view notifier while the client is built, then puts the
      // previous one back.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new AppApiClient(context.getApplicationContext());
      instance.setUp();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void setUp(){
    this.sessionManager = new UserPrefs(appContext);
    Resources res = appContext.getResources();
    this.apiEndpoint = res.getString(R.string.api_endpoint);
    this.updateEndpoint = res.getString(R.string.update_endpoint);
    this.context = appContext;
    this.initClients();
  }
}
