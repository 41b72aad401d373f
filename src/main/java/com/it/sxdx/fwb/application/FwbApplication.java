/*
 * Sets up process-wide state when the app starts and keeps it in public static fields for other
 * code to read. onCreate installs logging, restores the saved token, account, password and user
 * through SystemInfoUtil, queues a background fetch of the server's version.xml into mHashMap and
 * SERVER_VERSION, then initialises the crash handler. Resource lookups are forced to a font scale
 * of 1.0 so text ignores the system size setting.
 */
package com.it.sxdx.fwb.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.it.sxdx.fwb.fwbbean.FwbUser;
import com.it.sxdx.fwb.util.FwbUrlUtils;
import com.it.sxdx.fwb.util.ParseXmlService;
import com.it.sxdx.fwb.util.SystemInfoUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FwbApplication extends Application {

    public static String access_token;
    public static FwbUser current_user;
    public static final int PERMISSION_CODES = 1001;
    public static String current_user_account;
    public static String current_user_passwd;
    public static int SERVER_VERSION;
    public static HashMap<String, String> mHashMap;
    public static ThreadPoolExecutor threadPoolExecutor;
    public static final String[] PERMISSIONS = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.CALL_PHONE"
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging goes first so the error log in initAccount has an adapter to write to.
        initLogs();
        initAccount();
        getInfoFromServer();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    private void initLogs() {
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    private void initAccount() {
        try {
            SystemInfoUtil.init(this);
            access_token = SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_access_token);
            current_user_account = SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_user_account);
            current_user_passwd = SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_user_passwd);
            String userInfo = SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_user);
            // A null or empty stored user string means no user is parsed, so
            // FwbUrlUtils.getUser(true) is called instead.
            if (userInfo != null && !userInfo.equals("")) {
                current_user = FwbUser.jsonToBean(JSON.parseObject(userInfo));
            } else {
                FwbUrlUtils.getUser(true);
            }
        } catch (Exception e) {
            // Any exception here is logged and swallowed, so fields not yet assigned keep their
            // previous values.
            Logger.e("系统崩溃", e);
        }
    }

    private void getInfoFromServer() {
        if (threadPoolExecutor == null) {
            // The shared pool is built only once, with 10 core threads and up to 20. Idle extra
            // threads stop after 5 seconds, and at most 128 tasks wait in the queue.
            threadPoolExecutor = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128));
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    URL url = new URL(Contants.server_url + "/version.xml");
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream inStream = conn.getInputStream();

                    // If the download or parse throws, mHashMap keeps its previous value, which is
                    // null on first start.
                    mHashMap = new ParseXmlService().parseXml(inStream);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs on the pool thread, so SERVER_VERSION stays 0 until the fetch
                // finishes; for example a versioncode of "12" sets it to 12.
                if (null != mHashMap && mHashMap.get("versioncode") != null) {
                    SERVER_VERSION = Integer.valueOf(mHashMap.get("versioncode"));
                }
            }
        });
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any non-default scale, such as 1.3 from the system text-size setting, is written back as
        // 1.0 before the resources are returned.
        if (res != null && res.getConfiguration().fontScale != 1.0f) {//非默认值
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1.0f;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
