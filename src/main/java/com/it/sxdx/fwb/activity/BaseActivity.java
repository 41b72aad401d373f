/*
 * Base for the app's screens. Each instance is registered with AppManager from onCreate until
 * onDestroy. It listens for the account-disabled event from LoginStateReceiver only between
 * onResume and onPause. When that event arrives it logs out, shows a toast and opens the login
 * page. openOutside hands a URL to whichever app handles ACTION_VIEW.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.it.sxdx.fwb.util.AppManager;
import com.it.sxdx.fwb.util.LoginStateReceiver;
import com.it.sxdx.fwb.util.LogoutUtils;

public class BaseActivity extends Activity implements LoginStateReceiver.loginEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只有前台页面处理账号禁用，一次广播只退出一次
        LoginStateReceiver.mListeners.add(this);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so this screen stops getting the event as soon as it leaves
        // the foreground.
        LoginStateReceiver.mListeners.remove(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 站外链接交给系统打开，不在带 contact 接口的 WebView 里加载
     */
    protected void openOutside(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // 没有可处理该链接的应用
        }
    }

    @Override
    public void onDisabled() {
        // Logging out before LoginActivity starts matters, because a LoginActivity that finds a
        // token forwards straight to MainActivity.
        LogoutUtils.logout();
        Toast.makeText(this, "您的账号被禁用，请联系管理员", Toast.LENGTH_SHORT).show();
        LoginActivity.actionStart(this);
    }
}
