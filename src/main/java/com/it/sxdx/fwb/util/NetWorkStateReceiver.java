/*
 * Broadcast receiver that, on each broadcast it gets, works out through NetUtil whether there is
 * no connection. It passes that flag to every listener in the shared static list.
 */
package com.it.sxdx.fwb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NetWorkStateReceiver extends BroadcastReceiver {

    public static ArrayList<netEventHandler> mListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean netLost = NetUtil.getNetworkState(context) == 0;
        for (netEventHandler mListener : mListeners) {
            mListener.onNetChange(netLost);
        }
    }

    public interface netEventHandler {
        void onNetChange(boolean netLost);
    }
}
