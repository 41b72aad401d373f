/*
 * Bridges a WebView page to native code: the page calls funcForJs with a command name and a JSON
 * argument string. Depending on the command, the native side shows a toast, returns the token or
 * app version, or refreshes or ends the session. Other commands open a link, the dialer or the
 * login screen, or post message codes to the handler given at construction. Names are compared
 * exactly and each check is separate, so at most one branch runs. Calls arrive on the WebView's
 * bridge thread, not the UI thread.
 */
package com.it.sxdx.fwb.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.it.sxdx.fwb.activity.LoginActivity;
import com.it.sxdx.fwb.application.FwbApplication;

import org.json.JSONObject;

public class MutualUtil {

    private Activity activity;

    private Handler handler;

    private WebView webView;
    /**
     * 初始化
     *
     * @param handler
     * @param activity
     * @param webView
     */
    public MutualUtil(Handler handler,Activity activity, WebView webView) {
        this.activity = activity;
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public String funcForJs(final String fname, final String json) throws Exception {
        String result = "fail";
        if (fname.equals("showToast")) {
            JSONObject jo = new JSONObject(json);
            String msg = jo.getString("msg");
            // getInt only demands that "time" is present and numeric; the toast always uses
            // LENGTH_SHORT.
            jo.getInt("time");
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        if (fname.equals("gettoken")) {
            // Null when no one is logged in.
            result = FwbApplication.access_token;
        }
        if (fname.equals("tokenovertime")) {
            // Returns at once because reLogin is asynchronous; the handler gets what 100 later,
            // only if the login succeeds.
            FwbUrlUtils.reLogin(handler);
            result = null;
        }
        if (fname.equals("disableUser")) {
            Intent intent = new Intent();
            intent.setAction(LoginStateReceiver.BROADCAST_LOGIN_ACTION);
            activity.sendBroadcast(intent);
            result = null;
        }
        if (fname.equals("tofinish")) {
            activity.finish();
            result = null;
        }
        if(fname.equals("getversion")){
            try {
                // If the package name is not found, the page receives an empty string.
                PackageInfo pi = activity.getPackageManager().getPackageInfo("com.it.sxdx.fwb", 0);
                result = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                result = "";
            }
        }
        if(fname.equals("logout")){
            LogoutUtils.logout();
            Message message = new Message();
            message.what = 100;
            // Uses the same what value 100 that reLogin sends on success.
            handler.sendMessage(message);
            result = null;
        }
        if (fname.equals("tologin")) {
            LoginActivity.actionStart(activity);
            result = null;
        }
        if(fname.equals("startVideo")){
            Message message = new Message();
            // Posted with no data; the handler decides what 999 triggers.
            message.what = 999;
            handler.sendMessage(message);
            result = null;
        }
        if (fname.equals("gotoweb")) {
            JSONObject jo = new JSONObject(json);
            String link = jo.getString("link");
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            result = null;
        }
        if(fname.equals("editpass")){
            JSONObject jo = new JSONObject(json);
            String editpass = jo.getString("pass");
            // Updates memory and the file together, so a later reLogin posts the new password.
            FwbApplication.current_user_passwd = editpass;
            SystemInfoUtil.updateSystemInfo(SystemInfoUtil.sxfwb_user_passwd,editpass);
            result = null;
        }
        if (fname.equals("tocall")){
            JSONObject jo = new JSONObject(json);
            String phone = jo.getString("phone");
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone));
            activity.startActivity(intent);
            result = null;
        }

        return result;
    }

}
