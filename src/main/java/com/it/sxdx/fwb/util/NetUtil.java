/*
 * Static helper that reads the system ConnectivityManager to describe the current connection.
 */
package com.it.sxdx.fwb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * 当前网络：0 没有网络，否则为 ConnectivityManager 的网络类型加 1（1 移动网络，2 WIFI ……）
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Adding one keeps 0 free for no network, since TYPE_MOBILE is itself 0; for example
        // TYPE_WIFI, which is 1, comes back as 2.
        return info.getType() + 1;
    }
}
