// Stand-in for ConnectionBuddy: keeps the configuration it is initialised with and reads the connection state
// from Android's ConnectivityManager.
package com.zplesac.connectionbuddy;

import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionBuddy {

    private static ConnectionBuddy instance;

    private ConnectionBuddyConfiguration configuration;

    public static synchronized ConnectionBuddy getInstance() {
        if (instance == null) {
            instance = new ConnectionBuddy();
        }
        return instance;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
        NetworkInfo network = configuration.getConnectivityManager() != null
                ? configuration.getConnectivityManager().getActiveNetworkInfo() : null;
        Log.i("ConnectionBuddy", "init for " + configuration.getContext().getPackageName() + ", connected: "
                + (network != null && network.isConnected()));
    }
}
