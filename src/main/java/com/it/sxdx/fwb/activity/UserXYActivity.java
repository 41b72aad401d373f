/*
 * Shows the bundled user-agreement page in a WebView with JavaScript enabled and a MutualUtil
 * object exposed to page scripts as contact, which is given this screen's handler. Link clicks
 * load inside the WebView only for file URLs under /android_asset/; other links are handed to
 * openOutside. The activity adds itself to NetWorkStateReceiver's listener list on create and
 * removes itself on destroy. When the connection is lost it hides the page and shows the no_net
 * overlay, and tapping the overlay opens the main screen once a network is available.
 */
package com.it.sxdx.fwb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.util.MutualUtil;
import com.it.sxdx.fwb.util.NetUtil;
import com.it.sxdx.fwb.util.NetWorkStateReceiver;

public class UserXYActivity extends BaseActivity implements NetWorkStateReceiver.netEventHandler {

    private WebView webView;
    private RelativeLayout no_net;

    /**
     * 跳转到用户协议页面
     */
    public static void actionStart(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserXYActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_webview);

        initWebView();
        initNet();

    }

    //返回上一页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen. When the WebView has focus and history, its key listener
        // consumes back first and steps back a page instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }

        return super.onKeyUp(keyCode, event);
    }


    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.supportMultipleWindows();
        // The handler passed here is the one whose cases 1010 and 100 are handled below.
        MutualUtil mutualUtil = new MutualUtil(handler, UserXYActivity.this ,webView);
        webView.addJavascriptInterface(mutualUtil, "contact");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAssetUrl(url)) {
                    webView.loadUrl(url);
                } else {
                    openOutside(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webView.canGoBack()) {
                        webView.goBack();//返回上个页面
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl("file:///android_asset/h5/userprotocol.html?#");
    }

    static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme()) && path != null
                && path.startsWith("/android_asset/") && !path.contains("..");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1010:
                    // Case 1010 expects a String id in obj and loads taskDetail.html with that id
                    // as the fragment.
                    String detailId = (String) msg.obj;
                    webView.loadUrl("file:///android_asset/h5/taskDetail.html#"+detailId);
                    break;
                case 100:
                    // 跳转到主页
                    MainActivity.actionStart(UserXYActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initNet(){
        NetWorkStateReceiver.mListeners.add(UserXYActivity.this);
        no_net=(RelativeLayout) findViewById(R.id.no_net);
        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A state of 0 is treated as offline and only shows a toast. Any other value
                // closes this screen and opens MainActivity.
                if(NetUtil.getNetworkState(UserXYActivity.this)==0){
                    Toast.makeText(UserXYActivity.this,"请检查您的网络",Toast.LENGTH_SHORT).show();
                }
                else{
                    // 跳转到主页
                    finish();
                    MainActivity.actionStart(UserXYActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the add in initNet, so the static listener list holds no reference to a
        // destroyed screen.
        NetWorkStateReceiver.mListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onNetChange(boolean netLost) {
        // Only the lost-connection case is handled; regaining a network neither hides no_net nor
        // shows the page again.
        if (netLost || (NetUtil.getNetworkState(UserXYActivity.this)==0)) {
            // 网络连接断开
            webView.setVisibility(View.INVISIBLE);
            no_net.bringToFront();
            no_net.setVisibility(View.VISIBLE);
        }
    }


}
