/*
 * Checks connectivity through the system ConnectivityManager. isOnline needs no instance, and
 * getInstance lazily creates one shared object.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    private static NetworkManager instance;

    private NetworkManager() {
    }

    /**
     * Synchronized, so threads calling at the same moment still share a single instance.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * True while the active network is connected; no active network is offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
