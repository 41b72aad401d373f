/*
 * Lazily created single instance, configured through chained setters. init takes the Activity that
 * hosts the dialog, followed by downloadUrl, lastestVerCode and isForce. update must come after
 * these because it reads the fields. update shows a dialog whose confirm button starts download.
 * download fetches the package on the app's thread pool into the external files dir, then starts
 * an ACTION_VIEW intent for it with the package-archive MIME type on the UI thread.
 */
package com.it.sxdx.fwb.updateapk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.it.sxdx.fwb.application.FwbApplication;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新：提示用户，下载新的安装包并交给系统安装
 */
public class UpdateManager {

    private static UpdateManager instance;
    private Activity activity;
    private String downloadUrl;
    private int lastestVerCode;
    private boolean isForce;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public UpdateManager init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UpdateManager downloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateManager lastestVerCode(int lastestVerCode) {
        this.lastestVerCode = lastestVerCode;
        return this;
    }

    /**
     * @param isForce true 为强制更新，不能取消
     */
    public UpdateManager isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    public UpdateManager update() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(isForce ? "当前版本已停止使用，请更新后使用" : "是否更新到最新版本？")
                .setCancelable(!isForce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        // A forced update gets no decline button, and setCancelable(false) also blocks Back, so
        // confirming is the only way out.
        if (!isForce) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
        return this;
    }

    private void download() {
        // Copied into finals so the background task keeps the values from when download was
        // tapped, even if the shared instance is reconfigured afterwards.
        final Activity activity = this.activity;
        final String url = downloadUrl;
        // With version code 2 the file is fwb_2.apk, so each version gets its own file name.
        final File apk = new File(activity.getExternalFilesDir(null), "fwb_" + lastestVerCode + ".apk");
        FwbApplication.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx reply ends the task with nothing written and no installer started,
                    // and the user sees no message.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    FileOutputStream out = new FileOutputStream(apk);
                    out.write(response.body().bytes());
                    out.close();
                } catch (IOException e) {
                    Logger.e(e, "下载安装包失败");
                    return;
                }
                // The install intent is started back on the UI thread, after the file has been
                // closed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
