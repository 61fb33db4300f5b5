package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether images may be downloaded now.
public class NetworkMonitor {
    private final Context context;
    private final NetworkClient link;

    public NetworkMonitor(Context context, NetworkClient link) {
        this.context = context.getApplicationContext();
        this.link = link;
    }

    // Offline when the SDK is set offline or the device has no connection.
    public boolean isOffline() {
        if (link.offline) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }
}
