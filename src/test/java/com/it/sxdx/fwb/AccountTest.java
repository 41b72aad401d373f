/*
 * Robolectric tests of the account flows against the local test server reached through
 * FwbTestCase. They cover login, registration, password reset, re-login on an expired token, the
 * contact bridge's commands, disabled accounts and input checks. Each test drives activities
 * directly: it fills fields by id, calls click handlers, then polls with await until the app's
 * background network calls have finished on the main looper. server() exposes the server's account
 * and SMS-code maps, so tests can seed accounts and read the code it issued.
 */
package com.it.sxdx.fwb;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.it.sxdx.fwb.activity.ForgetActivity;
import com.it.sxdx.fwb.activity.LoginActivity;
import com.it.sxdx.fwb.activity.MainActivity;
import com.it.sxdx.fwb.activity.RegisterActivity;
import com.it.sxdx.fwb.activity.UserXYActivity;
import com.it.sxdx.fwb.application.Contants;
import com.it.sxdx.fwb.application.CrashHandler;
import com.it.sxdx.fwb.application.FwbApplication;
import com.it.sxdx.fwb.util.FwbUrlUtils;
import com.it.sxdx.fwb.util.MutualUtil;
import com.it.sxdx.fwb.util.SystemInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends FwbTestCase {

    @Test
    public void loginStoresTheAccountFetchesTheUserAndCloses() throws Exception {
        // Seeds the server with the account first so the login attempt matches.
        server("accounts").put("13800000001", "secret1");
        LoginActivity login = login("13800000001", "secret1");
        // Waiting only for isFinishing would race the background user fetch and the later settings
        // writes.
        await(() -> login.isFinishing() && FwbApplication.current_user != null && !stored().getProperty("user", "").isEmpty());
        assertEquals("13800000001", FwbApplication.current_user.getMobile());
        Properties stored = stored();
        assertEquals(FwbApplication.access_token, stored.getProperty("accessToken"));
        assertEquals("13800000001", stored.getProperty("userAccount"));
        assertEquals("secret1", stored.getProperty("userPasswd"));
        String token = FwbApplication.access_token;
        // Clearing the token and rerunning Application.onCreate checks that startup reads the
        // token back from the stored settings.
        FwbApplication.access_token = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(token, FwbApplication.access_token);
    }

    /** The settings file as it stands; each write empties it first, so the login test waits for the user detail, written last. */
    private static Properties stored() throws Exception {
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sxfwb_system.properties"))) {
            stored.load(in);
        }
        return stored;
    }

    @Test
    public void loginWhileLoggedInGoesToMain() {
        // With a token already present, LoginActivity skips the form during setup and forwards to
        // MainActivity.
        FwbApplication.access_token = "token";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerFetchesACodeRegistersAndLogsIn() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, R.id.et_mobile, "13800000002");
        // After a tap the code button counts down with text ending in 秒后重新发送 and is not clickable
        // while it runs.
        Button code = (Button) register.findViewById(R.id.yanzhengma);
        code.performClick();
        await(() -> code.getText().toString().endsWith("秒后重新发送"));
        assertFalse(code.isClickable());
        // The server records the code it would send by SMS, and the test reads it back to type it
        // in.
        await(() -> server("smsCodes").containsKey("13800000002"));
        fill(register, R.id.et_yanzheng, server("smsCodes").get("13800000002"));
        fill(register, R.id.et_passwd1, "secret2");
        // Awaited rather than asserted, so the looper keeps running until verifyCode turns true
        // before the form is submitted.
        await(register::verifyCode);
        register.onClickLogin(null);
        await(() -> register.isFinishing() && FwbApplication.access_token != null);
        // Registering also logs in: the server holds the new password and the app keeps the mobile
        // as the current account.
        assertEquals("secret2", server("accounts").get("13800000002"));
        assertEquals("13800000002", FwbApplication.current_user_account);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        server("accounts").put("13800000003", "oldsecret");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Under Robolectric the click only records the next Intent, so ForgetActivity is built
        // from that Intent by hand.
        login.onClickForget(null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
        fill(forget, R.id.et_mobile, "13800000003");
        forget.findViewById(R.id.yanzhengma).performClick();
        await(() -> server("smsCodes").containsKey("13800000003"));
        fill(forget, R.id.et_yanzheng, server("smsCodes").get("13800000003"));
        fill(forget, R.id.et_passwd1, "newsecret");
        await(forget::verifyCode);
        forget.onClickLogin(null);
        await(forget::isFinishing);
        // ForgetActivity's toLogin is checked through its toast and the LoginActivity it starts.
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(forget));
        // Logging in with the new password shows that the server replaced the old one.
        LoginActivity again = login("13800000003", "newsecret");
        await(() -> again.isFinishing() && FwbApplication.access_token != null);
    }

    @Test
    public void bridgeAnswersThePagesCalls() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) main.findViewById(R.id.webView);
        // Taken from the WebView's registered interfaces under the name contact, so funcForJs is
        // called just as page script would call it.
        MutualUtil contact = (MutualUtil) shadowOf(webView).getJavascriptInterface("contact");
        FwbApplication.access_token = "token";
        // funcForJs takes a command name and a JSON argument string. Here it returns the token and
        // the app's version name.
        assertEquals("token", contact.funcForJs("gettoken", "{}"));
        assertEquals("1.0", contact.funcForJs("getversion", "{}"));
        // editpass updates both the in-memory password and the stored one.
        contact.funcForJs("editpass", "{\"pass\":\"changed\"}");
        assertEquals("changed", FwbApplication.current_user_passwd);
        assertEquals("changed", SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_user_passwd));
        contact.funcForJs("showToast", "{\"msg\":\"hello\",\"time\":1}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // tocall starts an intent whose data is a tel: URI built from the phone field.
        contact.funcForJs("tocall", "{\"phone\":\"10086\"}");
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
        // gotoweb sends the link to an outside ACTION_VIEW intent instead of loading it in the
        // WebView.
        contact.funcForJs("gotoweb", "{\"link\":\"https://example.org/\"}");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/", web.getDataString());
        // startVideo answers asynchronously by making the WebView load
        // javascript:videoFunction();, hence the await.
        contact.funcForJs("startVideo", "{}");
        await(() -> "javascript:videoFunction();".equals(shadowOf(webView).getLastLoadedUrl()));
        contact.funcForJs("tologin", "{}");
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        // logout clears the token and the stored password together.
        contact.funcForJs("logout", "{}");
        assertNull(FwbApplication.access_token);
        assertNull(SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_user_passwd));
        contact.funcForJs("tofinish", "{}");
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredTokenLogsInAgainWithTheStoredAccount() throws Exception {
        // Seeds matching credentials on the server and in memory, then sets a token the server
        // does not know. getUser(true) has to log in again with the stored account, replace the
        // token, fetch the user and save the new token.
        server("accounts").put("13800000004", "secret4");
        FwbApplication.current_user_account = "13800000004";
        FwbApplication.current_user_passwd = "secret4";
        FwbApplication.access_token = "expired";
        FwbUrlUtils.getUser(true);
        await(() -> !"expired".equals(FwbApplication.access_token) && FwbApplication.current_user != null);
        assertEquals(FwbApplication.access_token, SystemInfoUtil.getSystemInfo(SystemInfoUtil.sxfwb_access_token));
    }

    @Test
    public void userDetailSurvivesAnErrorStatusAndAnAnswerWithoutCode() throws Exception {
        // The files directory is served by the test server, so this path answers with JSON that
        // has no code field.
        Files.write(new File(files, "nocode.json").toPath(), "{\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8));
        String detailUrl = Contants.user_detail_url;
        FwbApplication.access_token = "token";
        try {
            // Points the detail URL first at a path that returns an error status, then at the
            // reply without a code. The finally block restores the URL for later tests.
            for (String path : new String[]{"/missing", "/nocode.json"}) {
                Contants.user_detail_url = Contants.server_url + path;
                FwbUrlUtils.getUser(true);
            }
            // No condition marks completion here, so a fixed pause gives both background requests
            // time to end.
            Thread.sleep(1000);
        } finally {
            Contants.user_detail_url = detailUrl;
        }
        // A null listing means the crash directory was never created, so neither reply crashed a
        // thread, and no user was set.
        assertNull(new File(CrashHandler.localFileUrl).list());
        assertNull(FwbApplication.current_user);
    }

    @Test
    public void disabledUserIsLoggedOutOnceAndSentToLogin() throws Exception {
        FwbApplication.access_token = "token";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing MainActivity leaves UserXYActivity as the only resumed screen, so only it should
        // handle disableUser.
        main.pause();
        UserXYActivity agreement = Robolectric.setupActivity(UserXYActivity.class);
        WebView webView = (WebView) agreement.findViewById(R.id.webView);
        ((MutualUtil) shadowOf(webView).getJavascriptInterface("contact")).funcForJs("disableUser", "{}");
        await(() -> FwbApplication.access_token == null);
        assertEquals("您的账号被禁用，请联系管理员", ShadowToast.getTextOfLatestToast());
        // Drains every activity the application started and counts LoginActivity starts. Exactly
        // one shows the paused MainActivity did not act on the event too.
        int logins = 0;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            logins += intent.getComponent() != null && intent.getComponent().getClassName().equals(LoginActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, logins);
    }

    @Test
    public void loginRefusesBadInputWrongPasswordAndDisabledAccount() throws Exception {
        // Each call opens a fresh LoginActivity, so each error belongs to one attempt: empty
        // mobile, the malformed 12345, then a valid mobile with no password.
        LoginActivity login = login("", "");
        assertEquals("请输入手机号", error(login, R.id.til_mobile));
        login = login("12345", "x");
        assertEquals("手机号格式错误", error(login, R.id.til_mobile));
        login = login("13800000005", "");
        assertEquals("请输入密码", error(login, R.id.til_passwd));
        server("accounts").put("13800000005", "secret5");
        // A wrong password reaches the server and comes back as the 密码错误 toast.
        login("13800000005", "wrong");
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // DISABLED_MOBILE is the number the server was told at startup to treat as disabled, so
        // even its correct password yields the disabled toast and no token.
        server("accounts").put(DISABLED_MOBILE, "secret9");
        login(DISABLED_MOBILE, "secret9");
        await(() -> "您的账号被禁用，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FwbApplication.access_token);
    }

    @Test
    public void registerRefusesAShortPasswordAndAMissingCode() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, R.id.et_mobile, "13800000006");
        // Five characters is below the 6 to 30 length rule, so submit stops at the password field.
        fill(register, R.id.et_passwd1, "12345");
        register.onClickLogin(null);
        assertEquals("密码要求6-30位字符", error(register, R.id.til_passwd1));
        fill(register, R.id.et_passwd1, "123456");
        // No code was requested for this mobile, so 123456 is rejected at the code field.
        fill(register, R.id.et_yanzheng, "123456");
        register.onClickLogin(null);
        assertEquals("验证码错误", error(register, R.id.til_yanzheng));
    }

    /**
     * Opens a fresh LoginActivity, fills both fields and submits, returning without waiting for
     * the network answer.
     */
    private static LoginActivity login(String mobile, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fill(login, R.id.et_mobile, mobile);
        fill(login, R.id.et_passwd, password);
        login.onClickLogin(null);
        return login;
    }

    private static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into "null", so assertions always compare plain
     * strings.
     */
    private static String error(android.app.Activity activity, int id) {
        return String.valueOf(((TextInputLayout) activity.findViewById(id)).getError());
    }
}
