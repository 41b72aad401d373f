package com.it.sxdx.fwb;

import android.app.Activity;
import android.content.Intent;

import com.it.sxdx.fwb.application.FwbApplication;
import com.orhanobut.logger.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server stubs/FwbServer.java, started once in this JVM
 * on the free port that the pom reserves and points the app's server setting (fwb.server) at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FwbTestCase {

    protected static final String DISABLED_MOBILE = "13900000009";
    protected static File files;
    protected static File logs;

    static {
        try {
            files = Files.createTempDirectory("fwb-files").toFile();
            logs = Files.createTempDirectory("fwb-logs").toFile();
            publishVersion(1, false);
            Class.forName("FwbServer").getMethod("main", String[].class).invoke(null, (Object) new String[]{
                    System.getProperty("fwb.server").replaceAll(".*:", ""), files.getPath(), logs.getPath(), DISABLED_MOBILE});
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void forgetUser() {
        FwbApplication.current_user = null;
    }

    @After
    public void clearLogAdapters() {
        Logger.clearLogAdapters();
    }

    /** Writes the server's version.xml. */
    protected static void publishVersion(int versionCode, boolean mustUpdate) throws Exception {
        Files.write(new File(files, "version.xml").toPath(), ("<update><versioncode>" + versionCode
                + "</versioncode><url>" + System.getProperty("fwb.server") + "/fwb.apk</url><mustupdate>"
                + mustUpdate + "</mustupdate></update>").getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in's accounts (mobile to password) or SMS codes (mobile to code). */
    @SuppressWarnings("unchecked")
    protected static Map<String, String> server(String field) throws Exception {
        return (Map<String, String>) Class.forName("FwbServer").getField(field).get(null);
    }

    /** Runs the main looper until the condition holds, while the app's network threads answer. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    protected static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
