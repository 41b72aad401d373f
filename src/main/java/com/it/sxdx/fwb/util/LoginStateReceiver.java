/*
 * Relays a broadcast to every handler in the static list by calling onDisabled on each. MutualUtil
 * sends this action when the web page reports a disabled user.
 */
package com.it.sxdx.fwb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class LoginStateReceiver extends BroadcastReceiver {

    /**
     * Must match the action MutualUtil sets on its intent, or no broadcast arrives here.
     */
    public static final String BROADCAST_LOGIN_ACTION = "com.it.sxdx.fwb.userdisable";

    public static ArrayList<loginEventHandler> mListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(mListeners.size() > 0){
            for (loginEventHandler mListener : mListeners) {
                mListener.onDisabled();
            }
        }
    }

    public interface loginEventHandler{
        void onDisabled();
    }
}
