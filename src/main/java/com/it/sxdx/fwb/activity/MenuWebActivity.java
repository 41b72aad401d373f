package com.it.sxdx.fwb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.it.sxdx.fwb.R;
import com.it.sxdx.fwb.util.MenuUtils;
import com.it.sxdx.fwb.util.MutualUtil;

/**
 * 底部菜单的栏目页：上面是栏目自己的网页，下面是底部菜单
 */
public abstract class MenuWebActivity extends BaseActivity {

    private final String page;
    private final int menuIndex;
    private WebView webView;

    protected MenuWebActivity(String page, int menuIndex) {
        this.page = page;
        this.menuIndex = menuIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MenuUtils.initMenu(this, menuIndex);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MutualUtil(handler, this, webView), "contact");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load bundled pages itself. Returning true stops
                // the load, so any other URL is only opened through openOutside.
                if (UserXYActivity.isAssetUrl(url)) {
                    return false;
                }
                openOutside(url);
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/h5/" + page);
    }

    /**
     * Built during field initialisation, before the constructor body runs, so it already exists
     * when onCreate passes it to MutualUtil.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                webView.reload();
            }
        }
    };
}
