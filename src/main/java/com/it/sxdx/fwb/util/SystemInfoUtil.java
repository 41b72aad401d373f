/*
 * Keeps settings and session data in one properties file in the app's private files directory,
 * mirrored in a static Properties object. init must run before any other method, since it sets the
 * file path and loads the object. On first launch it creates the file with empty credentials,
 * isFirstIn true and appversion 0. Each setter changes the in-memory value and then rewrites the
 * whole file; write errors are swallowed, so memory can hold values the file lacks. Getters read
 * memory only.
 */
package com.it.sxdx.fwb.util;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class SystemInfoUtil {

    /**
     * Key names shared with callers such as FwbUrlUtils and MutualUtil, which pass them to the
     * getters and setters below.
     */
    public static String sxfwb_user_account = "userAccount";
    public static String sxfwb_user_passwd = "userPasswd";
    public static String sxfwb_user = "user";
    public static String sxfwb_access_token = "accessToken";
    public static String sxfwb_isFirstIn = "isFirstIn";
    public static String sxfwb_appversion = "appversion";
    private static String SYSTEM_INFO = "sxfwb_system.properties";
    private static String file_name;
    private static Properties sxfwb_info;

    public static void init(Context context) {
        try {
            Properties p = new Properties();
            File file = new File(context.getFilesDir(), SYSTEM_INFO);
            file_name = file.getAbsolutePath();
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                p.load(inputStream);
                sxfwb_info = p;
                inputStream.close();
            } else {
                // The new file is empty, so load leaves p empty until the defaults below are set.
                file.createNewFile();
                FileInputStream inputStream = new FileInputStream(file);
                p.load(inputStream);
                inputStream.close();
                sxfwb_info = p;
                // Defaults are set and stored at once, so the file holds every key from its first
                // launch.
                sxfwb_info.setProperty(sxfwb_user, "");
                sxfwb_info.setProperty(sxfwb_user_account, "");
                sxfwb_info.setProperty(sxfwb_user_passwd, "");
                sxfwb_info.setProperty(sxfwb_access_token, "");
                sxfwb_info.setProperty(sxfwb_isFirstIn, "true");
                sxfwb_info.setProperty(sxfwb_appversion, "0");
                OutputStream out = new FileOutputStream(file);
                sxfwb_info.store(out, "comment line");
                out.close();
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown; if one occurs before sxfwb_info is assigned, it
            // stays null and later calls on it throw NullPointerException.
            Logger.e("系统文件读取错误", e);
        }
    }

    public static void updateSystemInfo(String key, String value) {
        // Memory is updated before the write, so the value is visible for this run even if saving
        // fails.
        sxfwb_info.setProperty(key, value);
        try {
            OutputStream out = new FileOutputStream(file_name);
            sxfwb_info.store(out, "comment line");
            out.close();
        } catch (IOException e) {
        }
    }

    public static String getSystemInfo(String key) {
        String value = sxfwb_info.getProperty(key, null);
        // A missing key and an empty string both come back as null, so cleared values read as
        // absent.
        if (value == null || value.equals("")) return null;
        return value;
    }

    public static void clearSystemInfo() {
        // Only the four session keys are blanked; isFirstIn and appversion survive a logout.
        sxfwb_info.setProperty(sxfwb_user, "");
        sxfwb_info.setProperty(sxfwb_access_token, "");
        sxfwb_info.setProperty(sxfwb_user_account, "");
        sxfwb_info.setProperty(sxfwb_user_passwd, "");
        try {
            OutputStream out = new FileOutputStream(file_name);
            sxfwb_info.store(out, "comment line");
            out.close();
        } catch (Exception e) {
        }
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as true; any stored text other than "true" (case ignored) reads as
        // false.
        return Boolean.parseBoolean(sxfwb_info.getProperty(key, "true"));
    }

    public static void setBoolean(String key, boolean value) {
        if (value) {
            sxfwb_info.setProperty(key, "true");
        } else {
            sxfwb_info.setProperty(key, "false");
        }
        try {
            OutputStream out = new FileOutputStream(file_name);
            sxfwb_info.store(out, "comment line");
            out.close();
        } catch (Exception e) {
        }
    }

    public static int getAppVersion() {
        String version = sxfwb_info.getProperty(sxfwb_appversion, "0");
        // Missing reads as 0; non-numeric stored text makes parseInt throw NumberFormatException.
        return Integer.parseInt(version);
    }

    public static void setAppVersion(Integer version) {
        // version must not be null, since toString is called on it.
        sxfwb_info.setProperty(sxfwb_appversion, version.toString());
        try {
            OutputStream out = new FileOutputStream(file_name);
            sxfwb_info.store(out, "comment line");
            out.close();
        } catch (Exception e) {
        }
    }

}
