/*
 * Classifies the current connection as none, Wi-Fi or another type.
 */
package com.jalvatro.cet.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConstants {

    //0 无网络, 1 (TYPE_WIFI) Wi-Fi, 其他为移动网络
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Other connection types map to 2 rather than to their own type value, because TYPE_MOBILE
        // is 0, which would read as offline.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_WIFI : 2;
    }
}
