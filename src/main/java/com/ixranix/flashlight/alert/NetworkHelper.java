/*
 * Reports true only when ConnectivityManager has an active network and that network is connected;
 * having no active network gives false.
 */
package com.ixranix.flashlight.alert;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    /**
     * True while there is an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
