/*
 * Robolectric tests of the no-network overlay, the update check and install path, and crash
 * logging with its upload on the next start, run against the test server set up by FwbTestCase.
 * Update tests publish a version.xml, rerun Application.onCreate so the app fetches it, and then
 * inspect the dialog that MainActivity shows. The @After hook republishes version 1 and zeroes
 * SERVER_VERSION, so one test's published version does not carry into the next.
 */
package com.it.sxdx.fwb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.it.sxdx.fwb.activity.MainActivity;
import com.it.sxdx.fwb.application.CrashHandler;
import com.it.sxdx.fwb.application.FwbApplication;
import com.it.sxdx.fwb.util.NetWorkStateReceiver;
import com.it.sxdx.fwb.util.UploadLogUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetUpdateCrashTest extends FwbTestCase {

    @After
    public void publishCurrentVersion() throws Exception {
        publishVersion(1, false);
        FwbApplication.SERVER_VERSION = 0;
    }

    @Test
    public void lostNetworkShowsTheNoNetworkOverlay() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Clearing the active network and sending CONNECTIVITY_ACTION makes the receiver report a
        // lost network to MainActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View noNet = main.findViewById(R.id.no_net);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // The WebView becomes INVISIBLE, not GONE, while the overlay is shown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.webView).getVisibility());
        noNet.performClick();
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        // Destroying the activity has to take it out of the receiver's static listener list, which
        // outlives the screen.
        controller.destroy();
        assertFalse(NetWorkStateReceiver.mListeners.contains(main));
    }

    @Test
    public void newerServerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(files, "fwb.apk").toPath(), apk);
        // Version 2 against the installed 1 gives an optional update, so the decline button is
        // shown.
        AlertDialog dialog = offeredUpdate(2, false);
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent starts from a pool thread through runOnUiThread, so it is polled for;
        // peek leaves it in place for the next line to take.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points at must hold exactly the bytes the server served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void sameVersionOffersNothingAndAForcedUpdateCannotBeDeclined() throws Exception {
        // A published code equal to the installed one yields no dialog at all.
        assertNull(offeredUpdate(1, false));
        AlertDialog dialog = offeredUpdate(3, true);
        // mustupdate true hides the decline button and makes the dialog non-cancelable.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void crashIsLoggedAndUploadedOnTheNextStart() throws Exception {
        // An uncaught exception in a plain thread reaches the default handler that CrashHandler
        // installed. The handler runs on that thread, so join returns only after the log is
        // written.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        File[] crashLogs = new File(CrashHandler.localFileUrl).listFiles();
        assertEquals(1, crashLogs.length);
        String log = new String(Files.readAllBytes(crashLogs[0].toPath()), StandardCharsets.UTF_8);
        // The log carries both the version line and the stack trace.
        assertTrue(log.contains("version: 1.0 (1)") && log.contains("IllegalStateException: boom"));
        // Starting MainActivity triggers the upload. The local file disappears once the server
        // accepts it, and the server's copy must match it exactly.
        Robolectric.setupActivity(MainActivity.class);
        await(() -> !crashLogs[0].exists());
        assertEquals(log, new String(Files.readAllBytes(new File(logs, crashLogs[0].getName()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedUploadKeepsTheLog() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash.log");
        Files.write(log.toPath(), "crash".getBytes(StandardCharsets.UTF_8));
        // When the request fails, uploadFile keeps the file, and this checks that path.
        UploadLogUtil.uploadFile(log, "http://127.0.0.1:9/api/log/upload");
        assertTrue(log.exists());
    }

    /** Publishes a version.xml, starts the app and its home screen, and gives the update dialog that shows, if any. */
    private static AlertDialog offeredUpdate(int versionCode, boolean mustUpdate) throws Exception {
        publishVersion(versionCode, mustUpdate);
        RuntimeEnvironment.getApplication().onCreate();
        // Waits until the background check has stored the published version code, before the home
        // screen reads it.
        await(() -> FwbApplication.SERVER_VERSION == versionCode);
        // Resetting first means a dialog from an earlier call is not mistaken for this one, and
        // null comes back when none shows.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
