/*
 * Process-wide uncaught-exception handler kept as one static instance. init, given a Context, sets
 * the crash directory under the app's files dir and installs the handler, remembering the previous
 * default. On a crash, saveCrashInfo writes one log file holding the time, the app's version name
 * and code, and the stack trace. The exception is then passed on to the previous handler, so the
 * usual crash handling still happens.
 */
package com.it.sxdx.fwb.application;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃时把异常信息写入本地文件，下次启动时由 LogUtil 上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static String localFileUrl;
    public static String uploadUrl = Contants.server_url + "/api/log/upload";

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        localFileUrl = new File(context.getFilesDir(), "crash").getAbsolutePath();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed stops a second init from making this handler its own
        // predecessor, which would recurse on a crash.
        if (handler != this) {
            mDefaultHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        try {
            File dir = new File(localFileUrl);
            dir.mkdirs();
            Date now = new Date();
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Naming each file by the crash's millisecond time gives each crash its own file, so
            // logs still waiting for upload are not overwritten.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + now.getTime() + ".log")));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
            writer.println("version: " + pi.versionName + " (" + pi.versionCode + ")");
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
