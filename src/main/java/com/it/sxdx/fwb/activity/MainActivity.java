/*
 * Hosts the bundled HTML start page in a WebView beneath a native bottom menu, and exposes a
 * MutualUtil object to page scripts as "contact", sharing this activity's handler with it.
 * onCreate may request runtime permissions, shows a startup image once per process, builds the
 * menu, WebView and network listener, checks for an update, and hides the image after 1.5 s via
 * handler message 998. Registration with NetWorkStateReceiver lets a no-network panel replace the
 * WebView; onDestroy unregisters it. Back presses walk WebView history first, then need a second
 * press within 2 seconds to exit the app.
 */
package com.it.sxdx.fwb.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.application.FwbApplication;
import com.it.sxdx.fwb.updateapk.UpdateManager;
import com.it.sxdx.fwb.util.AppManager;
import com.it.sxdx.fwb.util.LogUtil;
import com.it.sxdx.fwb.util.MenuUtils;
import com.it.sxdx.fwb.util.MutualUtil;
import com.it.sxdx.fwb.util.NetUtil;
import com.it.sxdx.fwb.util.NetWorkStateReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements NetWorkStateReceiver.netEventHandler {

    private WebView webView;
    private LinearLayout linearLayout;
    private View viewline;
    private UpdateManager updateManager;
    private RelativeLayout no_net;

    public static void actionStart(Activity context){
        context.startActivity(new Intent(context, MainActivity.class) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 判断当前系统版本号是否大于等于23
        if (Build.VERSION.SDK_INT >= 23) {
            //申请运行时权限（6.0加入的权限机制）
            requestPermission();
        }
        LogUtil.initsendErrorLog();//把本地保存的异常信息上传
        qidongImg=(ImageView) findViewById(R.id.qidong_img);
        // isyindao is static, so it survives new instances: after the no_net retry runs finish()
        // plus actionStart, the new MainActivity finds it true and shows no startup image.
        if (!isyindao) {
            isyindao=true;
            qidongImg.setVisibility(View.VISIBLE);
            qidongImg.bringToFront();
        }else{
            qidongImg.setVisibility(View.GONE);
        }
        MenuUtils.initMenu(this,1);
        initWebView();
        initNet();
        checkUpdate();

        // The task runs once on the Timer's own thread; it posts 998 so the view changes happen on
        // the main thread, and cancel() ends the timer thread after that single run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 998;
                handler.sendMessage(message);
                timer.cancel();
            }
        };
        timer.schedule(task, 1500);
    }

    private ImageView qidongImg;
    private static boolean isyindao=false;

    private void initWebView(){
        webView= (WebView) findViewById(R.id.webView);
        linearLayout=(LinearLayout) findViewById(R.id.bnv_menu);
        viewline=findViewById(R.id.bottom_divice);
        WebSettings settings=webView.getSettings();
        settings.setSupportZoom(true);//support zoom
        settings.setJavaScriptEnabled(true);//允许JS脚本执行
        settings.setAllowUniversalAccessFromFileURLs(true);//允许file URL中的JS访问任意来源
        settings.supportMultipleWindows();//仅查询是否支持多窗口，不修改设置
        // This class itself only sends 998; the same handler is handed to MutualUtil here.
        MutualUtil mutualUtil=new MutualUtil(handler,this,webView);
        webView.addJavascriptInterface(mutualUtil,"contact");//将java对象映射到js对象
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view,url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never navigates on its own:
                // asset URLs accepted by UserXYActivity.isAssetUrl are loaded explicitly in this
                // view and every other URL goes to openOutside.
                if (UserXYActivity.isAssetUrl(url)) {
                    view.loadUrl(url);
                } else {
                    openOutside(url);
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url==null||url.startsWith("file:///android_asset/h5/index.html")){
                    linearLayout.setVisibility(View.VISIBLE);
                    viewline.setVisibility(View.VISIBLE);
                }else{
                    linearLayout.setVisibility(View.GONE);
                    viewline.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                // Back is consumed only when the WebView has history; otherwise false lets the
                // event reach the activity's onKeyDown for the exit check.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                    if (webView.canGoBack()) {
                        webView.goBack();// go back
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl("file:///android_asset/h5/index.html");
    }

    private void initNet(){
        NetWorkStateReceiver.mListeners.add(this);
        no_net=(RelativeLayout) findViewById(R.id.no_net);
        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A state of 0 is treated as offline; otherwise the activity replaces itself with
                // a fresh instance, which also rebuilds the WebView hidden by onNetChange.
                if (NetUtil.getNetworkState(MainActivity.this)==0){
                    Toast.makeText(MainActivity.this,"请检查您的网络",Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                    actionStart(MainActivity.this);
                }
            }
        });
    }

    @Override
    public void onNetChange(boolean netLost) {
        // Only loss is acted on here; the WebView becomes visible again only through the restart
        // in the no_net click handler.
        if (netLost || NetUtil.getNetworkState(this)==0){
            webView.setVisibility(View.INVISIBLE);
            no_net.bringToFront();
            no_net.setVisibility(View.VISIBLE);
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 998:
                    qidongImg.setVisibility(View.GONE);
                    webView.bringToFront();
                    break;
                case 999:
                    webView.loadUrl("javascript:videoFunction();");//加载js动态创建播放器代码
                    break;
                case 100:
                    webView.reload();
                default:
            }
        }
    };


    private void checkUpdate(){
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        int currentCode;
        try {
            // A failed lookup of this package name skips the update check entirely.
            packageInfo = packageManager.getPackageInfo("com.it.sxdx.fwb", 0);
            currentCode=packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // A SERVER_VERSION of 0 means no update is offered. Example: server 12 against installed
        // 11 starts UpdateManager; 11 against 11 does nothing. Boolean.parseBoolean gives true
        // only for "true" in any letter case, so a missing "mustupdate" makes the update optional.
        if (FwbApplication.SERVER_VERSION != 0 && FwbApplication.SERVER_VERSION > currentCode) {
            boolean isMustUp=Boolean.parseBoolean(FwbApplication.mHashMap.get("mustupdate"));
            updateManager = UpdateManager.getInstance().init(this)
                    .downloadUrl(FwbApplication.mHashMap.get("url"))
                    .lastestVerCode(FwbApplication.SERVER_VERSION)
                    .isForce(isMustUp)
                    .update();
        }
    }

    /**
     * Starting at 0 makes the first back press always exceed the 2000 ms gap and show the toast.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            long secondTime = System.currentTimeMillis();
            // Example: a press at t=0 shows the toast, and a second press at t=1500 exits; a
            // second press at t=2500 shows the toast again and restarts the window from that
            // press.
            if (secondTime - firstTime > 2000) {
                Toast.makeText(MainActivity.this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                AppManager.getAppManager().AppExit();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate's loadUrl, so the
        // page is reloaded whenever the user returns to this screen.
        webView.reload();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add in initNet so the receiver's static list stops calling this destroyed
        // instance.
        NetWorkStateReceiver.mListeners.remove(this);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        // Only permissions not yet granted are requested; when all are granted, no dialog appears.
        for (String permission : FwbApplication.PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() > 0) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), FwbApplication.PERMISSION_CODES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case FwbApplication.PERMISSION_CODES:
                    // Only the first result is checked: for a request of A and B where A is
                    // granted and B denied, no toast is shown.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "请给予相应的权限", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                break;
                default:
                    break;
        }
    }
}
