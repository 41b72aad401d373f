/*
 * Routes app start-up: compares the installed versionCode with the one saved through
 * SystemInfoUtil. It opens the guide screen on a first install or upgrade, and the main screen
 * otherwise.
 */
package com.it.sxdx.fwb.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.it.sxdx.fwb.util.SystemInfoUtil;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // 获得当前版本号
        int nowVersion;
        try {
            nowVersion =getPackageManager().getPackageInfo("com.it.sxdx.fwb", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            // If the package lookup fails, no screen is launched and the splash stays open.
            return;
        }
        boolean isFirstIn = false;
        // 从保存文档中取出版本号
        int lastVersion=SystemInfoUtil.getAppVersion();

        // A stored 0 marks a fresh install. For example, a saved 3 with an installed 4 counts as
        // an upgrade and shows the guide.
        if (lastVersion == 0) { //第一次安装
            isFirstIn = true;
            SystemInfoUtil.setAppVersion(nowVersion);
        } else { //不是第一次安装
            if (lastVersion < nowVersion) { //新版本覆盖安装
                isFirstIn = true;
                SystemInfoUtil.setAppVersion(nowVersion);
            } else if (lastVersion == nowVersion) { //不是更新安装
                // At the same version the saved first-in flag decides. A saved version above the
                // installed one leaves isFirstIn false.
                isFirstIn = SystemInfoUtil.getBoolean(SystemInfoUtil.sxfwb_isFirstIn);
            }
        }
        if (!isFirstIn) {
            startActivity( new Intent(SplashActivity.this, MainActivity.class) );
            finish();
        }
        else{
            startActivity( new Intent(SplashActivity.this, GuidActivity.class) );
            finish();
            // Clearing the flag after the guide makes the next launch at the same version go to
            // MainActivity.
            SystemInfoUtil.setBoolean(SystemInfoUtil.sxfwb_isFirstIn, false);
        }
    }
}
