package com.bravitix.washingtondctransitapp.controller.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the kind of network the device is on.
 */
public class NetworkUtil {
    /** 0 when there is no connection, else 1 for Wi-Fi and 2 for any other network. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return 0;
        }
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
