/*
 * Robolectric tests that drive the app's screens and check where each one leads. They cover the
 * splash routing to the guide or main screen, the home and news tabs, exit on a double back press
 * and the user agreement page. The tests read what happened through shadows: the queue of started
 * intents, a WebView's last loaded URL and its WebViewClient. Two helpers are shared. One checks
 * that an https link is handed to the system as an ACTION_VIEW intent. The other checks that a
 * bottom tab shows its selected icon and blue label.
 */
package com.it.sxdx.fwb;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.sxdx.fwb.activity.GuidActivity;
import com.it.sxdx.fwb.activity.MainActivity;
import com.it.sxdx.fwb.activity.NewActivity;
import com.it.sxdx.fwb.activity.SplashActivity;
import com.it.sxdx.fwb.activity.UserXYActivity;
import com.it.sxdx.fwb.util.MutualUtil;
import com.it.sxdx.fwb.util.NetWorkStateReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends FwbTestCase {

    @Test
    public void splashSendsFirstStartAndUpgradeToGuideOtherwiseMain() throws Exception {
        // First launch: the splash sends the user to the guide.
        assertEquals(GuidActivity.class.getName(), nextStarted(Robolectric.setupActivity(SplashActivity.class)));
        // A second launch with an unchanged version goes to main, so the splash must keep state
        // across activity instances.
        assertEquals(MainActivity.class.getName(), nextStarted(Robolectric.setupActivity(SplashActivity.class)));
        // Raising the versionCode in the shadow package manager makes the next launch look like an
        // upgrade.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.it.sxdx.fwb").versionCode = 2;
        // After the upgrade, the guide is shown again once and then main, as on a first start.
        assertEquals(GuidActivity.class.getName(), nextStarted(Robolectric.setupActivity(SplashActivity.class)));
        assertEquals(MainActivity.class.getName(), nextStarted(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void guideButtonOpensMain() {
        GuidActivity guide = Robolectric.setupActivity(GuidActivity.class);
        // Clicking the start button must open main and also finish the guide, so back does not
        // return to it.
        guide.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainLoadsHomeWithBridgeMarksHomeAndHidesStartImage() throws Exception {
        // isyindao is static, so it is set with a null target.
        Field shown = MainActivity.class.getDeclaredField("isyindao");
        shown.setAccessible(true);
        // It is reset before setup so that the start image checked at the end of this test is
        // shown.
        shown.set(null, false);
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        assertEquals("file:///android_asset/h5/index.html", shadowOf(webView).getLastLoadedUrl());
        // The WebView must expose a MutualUtil to page scripts under the name "contact".
        assertTrue(shadowOf(webView).getJavascriptInterface("contact") instanceof MutualUtil);
        // requestPermissions is recorded as a started intent with this action. Taking it off the
        // queue here lets assertOpensOutside read its own ACTION_VIEW intent next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertOpensOutside(main, webView);
        // The outside link was not loaded in place: the WebView still shows the home page.
        assertEquals("file:///android_asset/h5/index.html", shadowOf(webView).getLastLoadedUrl());
        assertMarked(main, R.id.b11, R.id.b12, R.mipmap.icon_baojia_yes);
        // The news tab label b22 stays black, because only the home tab is selected.
        assertEquals(main.getResources().getColor(R.color.system_black), ((TextView) main.findViewById(R.id.b22)).getCurrentTextColor());
        final View startImage = main.findViewById(R.id.qidong_img);
        assertEquals(View.VISIBLE, startImage.getVisibility());
        // The start image hides itself later, so the test waits for GONE instead of reading the
        // visibility once.
        await(() -> startImage.getVisibility() == View.GONE);
    }

    @Test
    public void menuItemOpensItsTabAndMarksIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // b20 is the news tab. Clicking it starts NewActivity and finishes main.
        main.findViewById(R.id.b20).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The recorded intent is passed to buildActivity, so NewActivity starts with exactly what
        // main sent.
        NewActivity news = Robolectric.buildActivity(NewActivity.class, intent).setup().get();
        assertMarked(news, R.id.b21, R.id.b22, R.mipmap.icon_xinwen_yes);
        WebView webView = (WebView) news.findViewById(R.id.webView);
        assertEquals("file:///android_asset/h5/news.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("contact") instanceof MutualUtil);
        assertOpensOutside(news, webView);
        // b10 goes back to the home tab from news.
        news.findViewById(R.id.b10).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(news));
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryActivity() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A second open activity shows that exit finishes every activity, not just the one that
        // got the key.
        UserXYActivity agreement = Robolectric.setupActivity(UserXYActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast and keeps main open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes without any clock advance, so it falls inside the two-second
        // window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void userAgreementKeepsAssetLinksInsideAndOpensOthersOutside() {
        ActivityController<UserXYActivity> controller = Robolectric.buildActivity(UserXYActivity.class).setup();
        UserXYActivity agreement = controller.get();
        WebView webView = (WebView) agreement.findViewById(R.id.webView);
        // The agreement page is loaded with its "?#" suffix included.
        assertEquals("file:///android_asset/h5/userprotocol.html?#", shadowOf(webView).getLastLoadedUrl());
        // An asset URL given to the client is loaded in the same WebView. The return value is not
        // checked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/h5/index.html");
        assertEquals("file:///android_asset/h5/index.html", shadowOf(webView).getLastLoadedUrl());
        // No intent may be recorded for an asset link.
        assertNull(shadowOf(agreement).getNextStartedActivity());
        assertOpensOutside(agreement, webView);
        // Destroying the activity must remove it from the receiver's static listener set.
        // Otherwise the set would keep the destroyed activity.
        controller.destroy();
        assertFalse(NetWorkStateReceiver.mListeners.contains(agreement));
    }

    /** An outside link goes to the system, not into the app's WebView with its bridge. */
    private static void assertOpensOutside(android.app.Activity activity, WebView webView) {
        // Returning true tells the WebView not to load the URL itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/terms"));
        // The activity must instead have sent the URL to the system as a view intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/terms", intent.getDataString());
    }

    /**
     * icon and label are view ids; selectedIcon is the mipmap resource expected in the icon.
     */
    private static void assertMarked(android.app.Activity activity, int icon, int label, int selectedIcon) {
        ImageView image = (ImageView) activity.findViewById(icon);
        // getCreatedFromResId reports which resource the shown drawable was made from.
        assertEquals(selectedIcon, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.system_blue), ((TextView) activity.findViewById(label)).getCurrentTextColor());
    }
}
