/*
 * Robolectric checks of the start path. SplashActivity shows the privacy dialog, asks for
 * permissions, logs the user in, loads the config and opens MainActivity, while activation, update
 * and error reports go to the server. Tests assert on what the server logged. Because that log is
 * shared, they read only the entries added after a count taken at the start, through logs(from,
 * path). The @Before step clears the session and config singletons and the login counter, so each
 * test begins with no session.
 */
package com.ixlerel.weather.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.config.ApkUpdateApi;
import app.splash.AppConfigManager;
import app.user.session.UserSession;
import app.util.Prefs;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.splash.activity.SplashActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import testsupport.AppTestBase;
import ui.callback.ResultCallback;

public class StartFlowTest extends AppTestBase {

    static int loginEvents;

    /** Counts the bus's login notices, as MineFragment and WzCheckVersionActivity receive them. */
    public static class LoginListener {
        @Subscriber(tag = "user_login_success")
        private void onLogin(boolean ok) {
            loginEvents++;
        }
    }

    @Before
    public void freshSingletons() {
        UserSession.instance = null;
        AppConfigManager.instance = null;
        loginEvents = 0;
    }

    /** Logs the stand-in received since `from`, at paths ending in `path`. */
    static List<Map<String, String>> logs(int from, String path) {
        // Keeps the server's log entries from index from to the end whose path ends with the
        // suffix; from must not exceed the current size.
        List<Map<String, String>> all = server.getLogs();
        return all.subList(from, all.size()).stream().filter(l -> l.get("path").endsWith(path)).collect(Collectors.toList());
    }

    @Test
    public void startGoesThroughActivationLoginAndConfigToMainScreen() {
        LoginListener listener = new LoginListener();
        // Registered before the splash is built so the login during startup is counted; the
        // finally block unregisters it so later tests do not add to the count.
        EventBus.getDefault().register(listener);
        try {
            int from = server.getLogs().size();
            Application app = RuntimeEnvironment.getApplication();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(((TextView) splash.findViewById(R.id.ver_tv)).getText().toString().startsWith("v"));
            // After the privacy dialog is accepted, the agreement is stored and the permission
            // request with code 42 has been made.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
            assertTrue(Prefs.getInstance().getBoolean("agree_privacy_service", false));
            // The one-time permission request, with its tips shown.
            assertEquals(42, shadowOf(splash).getLastRequestedPermission().requestCode);
            assertEquals(View.VISIBLE, splash.findViewById(R.id.tips_ly).getVisibility());
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
            // Granting in the shadow application makes later permission checks pass, and the
            // result callback is then fed by hand with the same code 42.
            shadowOf(app).grantPermissions(perms);
            splash.onRequestPermissionsResult(42, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            Intent[] next = new Intent[1];
            // Polls until an activity start with a component appears; the one-element array lets
            // the lambda keep the intent it read.
            waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("navigation", next[0].getStringExtra("intent"));
            assertEquals("0", next[0].getStringExtra("index"));
            assertTrue(splash.isFinishing());

            UserSession session = UserSession.getInstance();
            assertTrue(session.isLoggedIn());
            assertEquals(session.getUserId(), Prefs.getInstance().getString("user_id"));
            assertEquals(session.getLoginToken(), Prefs.getInstance().getString("login_token"));
            // Exactly one login notice reached the bus, and the session's id and token were saved
            // to Prefs.
            assertEquals(1, loginEvents);
            waitFor(() -> AppConfigManager.getInstance().isLoaded());
            assertEquals(2, AppConfigManager.getInstance().getMenuList().size());

            // The activation report reaches the log endpoint and its callback marks the first start done.
            waitFor(() -> Prefs.getInstance().getInt("sp_first_start", 0) == 100);
            // Exactly one actionType 10009 entry, whose url field is "activation".
            List<Map<String, String>> activation = logs(from, "llzlogs.json").stream()
                    .filter(l -> "10009".equals(l.get("actionType"))).collect(Collectors.toList());
            assertEquals(1, activation.size());
            assertEquals("activation", activation.get(0).get("url"));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void activationIsReportedOnceAndUpdateOnlyWhenTheStoredVersionIsLower() throws Exception {
        int from = server.getLogs().size();
        // Built without setup, so no lifecycle runs and recordAppStart is called by hand.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.recordAppStart();
        waitFor(() -> Prefs.getInstance().getInt("sp_first_start", 0) == 100);
        // The first start reports activation and stores the current version code, 1.
        assertEquals(1, Prefs.getInstance().getInt("pre_ver_code", 0));

        splash.recordAppStart(); // same version, first start done: nothing to report
        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed package's versionCode to 2 leaves the stored code lower, which the
        // next call reports as an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        splash.recordAppStart(); // updated from 1 to 2
        waitFor(() -> !logs(from, "version_log").isEmpty());
        Thread.sleep(300); // time for a stray second activation report to arrive

        // Three starts produce one activation entry and one version_log entry with status "4",
        // after which the stored code follows to 2.
        assertEquals(1, logs(from, "llzlogs.json").size());
        List<Map<String, String>> updates = logs(from, "version_log");
        assertEquals(1, updates.size());
        assertEquals("4", updates.get(0).get("status"));
        assertEquals(2, Prefs.getInstance().getInt("pre_ver_code", 0));
    }

    @Test
    public void logAndStatusReportsReachTheServer() {
        int from = server.getLogs().size();
        // One flag per callback; onError leaves its flag false, so a failing report keeps the wait
        // below from succeeding.
        boolean[] done = new boolean[2];
        UserSession.getInstance().reportLog("下载错误：磁盘已满", new ResultCallback() {
            @Override
            public void onResult(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        UserSession.getInstance().reportNetLog(10007, null, "http://x/y", new ResultCallback() {
            @Override
            public void onResult(Object data) {
                done[1] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // This report has no callback, so its arrival is awaited through the server log.
        ApkUpdateApi.report("3");
        waitFor(() -> done[0] && done[1] && !logs(from, "version_log").isEmpty());

        // reportLog wraps the text as a JSON object under "log" on a path ending in
        // receive_version_upgrade_error, reportNetLog's url lands in an llzlogs.json entry, and
        // the status passes through unchanged.
        assertEquals("{\"log\":\"下载错误：磁盘已满\"}", logs(from, "receive_version_upgrade_error").get(0).get("msg"));
        assertEquals("http://x/y", logs(from, "llzlogs.json").get(0).get("url"));
        assertEquals("3", logs(from, "version_log").get(0).get("status"));
    }
}
