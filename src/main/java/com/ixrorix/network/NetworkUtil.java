/*
 * Reports whether the device has a connected network, checking mobile data first and Wi-Fi only
 * when mobile is missing or not connected.
 */
package com.ixrorix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    
    /**
     * Returns true only for the CONNECTED state, so a connecting network counts as offline.
     */
    public static boolean isNetworkOnline(Context context) {
        NetworkInfo mobile;
        NetworkInfo wifi;
        boolean isNetworkOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != mobile && mobile.getState() == NetworkInfo.State.CONNECTED) {
                isNetworkOnline = true;
            } else {
                wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (null != wifi && wifi.getState() == NetworkInfo.State.CONNECTED) {
                    isNetworkOnline = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkOnline;
    }
}
