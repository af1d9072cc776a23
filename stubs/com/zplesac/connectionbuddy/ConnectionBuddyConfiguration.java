// Stand-in for ConnectionBuddy's configuration: holds the application context and Android's ConnectivityManager.
package com.zplesac.connectionbuddy;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionBuddyConfiguration {

    private final Context context;
    private final ConnectivityManager connectivityManager;

    private ConnectionBuddyConfiguration(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    Context getContext() {
        return context;
    }

    ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ConnectionBuddyConfiguration build() {
            return new ConnectionBuddyConfiguration(context);
        }
    }
}
