/*
 * Exercises the app update flow against the test server: ApkUpdateApi fetches the info, and
 * UpdateManager decides whether to show WzCheckVersionActivity or to start DownloadService. On
 * each click, the screen's button tag picks the next action. The service downloads the APK, posts
 * notification 1, starts the installer and sends version logs to the server. A single service
 * instance receives every bindService and startService, so screen and service share one download
 * state. logStart marks where this test's server logs begin. Singletons and FileProvider's cache
 * are reset so each test starts clean.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.config.ApkUpdateApi;
import app.core.ActivityTracker;
import app.core.ApplicationManager;
import app.download.ApkDownloadTask;
import app.download.DownloadListener;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.splash.activity.WzCheckVersionActivity;
import com.ixlerel.weather.splash.bean.UpdataApkInfo;
import com.ixlerel.weather.splash.update.DownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;
import ui.callback.ResultCallback;
import ui.toast.ToastManager;

/** App update: version check, update screen, download service, install, Wi-Fi auto download. */
public class UpdateTest extends AppTestBase {
    private Application app;
    private DownloadService service;
    private int logStart;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority for the process; each test has a new files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Clearing these singletons and the tracked top activity keeps earlier tests' managers,
        // toasts and activities out of this test.
        UpdateManager.instance = null;
        ToastManager.instance = null;
        ActivityTracker.getInstance().topActivity = null;
        // The server's log list is shared across tests; logs() reads only the entries from this
        // index on.
        logStart = server.getLogs().size();
        // The system would create the service once and hand its binder to every bindService.
        service = Robolectric.buildService(DownloadService.class).create().get();
        // Registering the binder makes every bindService to DownloadService connect to this same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    private UpdataApkInfo fetchInfo() {
        // Holds the info on success or the message on error; on error the cast below throws and
        // fails the test.
        AtomicReference<Object> info = new AtomicReference<>();
        ApkUpdateApi.requestUpdateInfo(0, new ResultCallback() {
            @Override public void onResult(Object data) { info.set(data); }
            @Override public void onError(int code, String msg) { info.set(msg); }
        });
        waitFor(() -> info.get() != null);
        return (UpdataApkInfo) info.get();
    }

    /** Hands the startService intents to the one service, as the system does. */
    private void deliverStarts() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Every intent gets flags 0 and start id 1.
            service.onStartCommand(i, 0, 1);
        }
    }

    /** UpdateManager decides and starts the screen; the screen is then created from that intent. */
    private WzCheckVersionActivity open(UpdataApkInfo info) {
        UpdateManager.getInstance().checkUpdate(info, false);
        // checkUpdate must have started an activity, or show() fails on a null intent.
        return show(shadowOf(app).getNextStartedActivity());
    }

    private WzCheckVersionActivity show(Intent intent) {
        assertEquals(WzCheckVersionActivity.class.getName(), intent.getComponent().getClassName());
        WzCheckVersionActivity act = Robolectric.buildActivity(WzCheckVersionActivity.class, intent).setup().get();
        // Any service start the screen made during setup reaches the service only through this
        // call.
        deliverStarts();
        return act;
    }

    private static String text(WzCheckVersionActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void click(WzCheckVersionActivity act, Object tag) {
        // A null tag leaves the screen's own state, so the click follows it; a given tag forces
        // that branch.
        if (tag != null) act.nextButton.setTag(tag);
        act.nextButton.performClick();
    }

    private void assertInstallIntent(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The URI goes through the provider authority to Apk/wangzhuan.apk, and the read grant
        // lets the installer open it.
        assertTrue(i.getData().toString().startsWith("content://com.floodgate.prognosticate.variant.provider/"));
        assertTrue(i.getData().toString().endsWith("/Apk/wangzhuan.apk"));
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private List<String> logs(String path, String field) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> log : server.getLogs().subList(logStart, server.getLogs().size())) {
            if (log.get("path").equals(path)) out.add(log.get(field));
        }
        return out;
    }

    private Notification notification() {
        // Id 1 is the service's notification; the result is null while none has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static File storedApk() {
        // The same path the download task writes to, used to check the file's presence and length.
        return new File(ApplicationManager.getInstance().getDownloadPath() + "/Apk/wangzhuan.apk");
    }

    /** Runs a download task to its end and returns its callbacks: progress values, then the result. */
    private static List<Object> runTask(String url, boolean cancelFirst) {
        Recorder recorder = new Recorder();
        ApkDownloadTask task = new ApkDownloadTask(recorder);
        // Cancelled before execute, the task reports only onCancel.
        if (cancelFirst) task.cancel();
        task.execute(url);
        // Progress arrives as Integers and results as Strings, so the run is over once the last
        // event is a String, as in [12, 57, 100, "success"].
        waitFor(() -> !recorder.events.isEmpty() && recorder.events.get(recorder.events.size() - 1) instanceof String);
        return recorder.events;
    }

    private static class Recorder implements DownloadListener {
        final List<Object> events = new ArrayList<>();
        @Override public void onProgress(int progress, long total) { events.add(progress); }
        @Override public void onSuccess() { events.add("success"); }
        @Override public void onError() { events.add("error"); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onPause() { events.add("pause"); }
    }

    @Test
    public void checkOpensTheUpdateScreenWithTheServerInfo() {
        // Fetches the info from the server and starts the screen on its own.
        AppConfigManager.getInstance().checkUpdate();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        WzCheckVersionActivity act = show(shadowOf(app).getNextStartedActivity());

        assertEquals("版本更新：V1.1.0", text(act, R.id.build_title));
        assertEquals("1. 新增城市管理\n2. 修复已知问题", text(act, R.id.tv_tips_content));
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_close).getVisibility());
        assertEquals("立即升级", act.nextButton.getText().toString());
        // Tag 1 is the state a click starts downloading from.
        assertEquals(1, act.nextButton.getTag());
        // A non-forced update closes on back, and no notification exists because nothing was
        // downloaded.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertNull(notification());
    }

    @Test
    public void upgradeDownloadsWithProgressThenStartsTheInstaller() throws Exception {
        WzCheckVersionActivity act = open(fetchInfo());
        click(act, null);
        assertEquals("后台下载", act.nextButton.getText().toString());
        assertEquals(View.VISIBLE, act.downloadProgress.getVisibility());

        waitFor(() -> "立即安装".equals(act.nextButton.getText().toString()));
        assertEquals(3, act.nextButton.getTag());
        assertEquals(100, act.downloadProgress.getProgress());
        // The stored file matches the server's Content-Length, so the whole APK was written.
        assertEquals(new URL(act.apkInfo.getDown_url()).openConnection().getContentLengthLong(), storedApk().length());
        // The installer starts by itself when the download ends.
        assertInstallIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("下载完成", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        waitFor(() -> logs("statistics_log/version_log", "status").size() == 2);
        // The server receives two version logs in order, with status 2 then 3; a failed run sends
        // 2 then 5 instead.
        assertEquals(List.of("2", "3"), logs("statistics_log/version_log", "status"));
    }

    @Test
    public void failedDownloadStopsTheServiceAndOffersUpgradeAgain() {
        UpdataApkInfo info = fetchInfo();
        // The changed URL names a file the server does not have, so the download fails.
        info.setDown_url(info.getDown_url().replace(".apk", "-gone.apk"));
        WzCheckVersionActivity act = open(info);
        click(act, null);
        waitFor(() -> Integer.valueOf(1).equals(act.nextButton.getTag()));
        assertEquals("立即升级", act.nextButton.getText().toString());
        assertEquals(View.GONE, act.downloadProgress.getVisibility());
        // The failed download stops the service, and the button returns to its first state.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("下载失败", notification().extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> logs("statistics_log/version_log", "status").size() == 2);
        assertEquals(List.of("2", "5"), logs("statistics_log/version_log", "status"));
    }

    @Test
    public void forcedUpdateCannotBeLeft() {
        UpdataApkInfo info = fetchInfo();
        // Forced, with an empty log: the screen shows the default tips text, hides the close
        // button and ignores back.
        info.setCompel_update(1);
        info.setUpdate_log("");
        WzCheckVersionActivity act = open(info);
        assertEquals(app.getString(R.string.upload_tips), text(act, R.id.tv_tips_content));
        assertEquals(View.GONE, act.findViewById(R.id.btn_close).getVisibility());
        act.onBackPressed();
        assertFalse(act.isFinishing());

        click(act, null);
        assertEquals("正在下载", act.nextButton.getText().toString());
        // A second click during a forced download leaves tag 5 and keeps the screen open until
        // install is offered.
        click(act, null);
        assertEquals(5, act.nextButton.getTag());
        assertFalse(act.isFinishing());
        waitFor(() -> "立即安装".equals(act.nextButton.getText().toString()));
        waitFor(() -> logs("statistics_log/version_log", "status").equals(List.of("2", "3")));
    }

    @Test
    public void wifiAutoDownloadRunsInTheBackgroundThenOffersInstall() throws Exception {
        UpdataApkInfo info = fetchInfo();
        info.setWifi_auto_down(1);
        // On a mobile network the screen opens at once.
        UpdateManager.getInstance().checkUpdate(info, false);
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Once Wi-Fi is active, the same check starts the service instead and opens no screen.
        UpdateManager.getInstance().checkUpdate(info, false);
        assertNull(shadowOf(app).peekNextStartedActivity());
        deliverStarts();
        // The foreground notification's channel exists before the first progress update.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(nm.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()) != null);
        // After the download, the service opens the screen with the info marked as already
        // downloaded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertTrue(((UpdataApkInfo) screen.getSerializableExtra("updata_info")).isAlreadyDownload());
        assertEquals("下载完成", notification().extras.getString(Notification.EXTRA_TITLE));

        // Tapping the notification shows the screen again for the same info.
        notification().contentIntent.send();
        // The main looper must run before the pending intent's start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(info.getDown_url(), ((UpdataApkInfo) again.getSerializableExtra("updata_info")).getDown_url());

        WzCheckVersionActivity act = show(screen);
        // With the file already present, the click installs it directly, and this test sent no
        // version logs at all.
        assertEquals("免下载安装", act.nextButton.getText().toString());
        click(act, null);
        assertInstallIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(logs("statistics_log/version_log", "status").isEmpty());
    }

    @Test
    public void isApkValidChecksTheStoredApk() {
        UpdateManager updates = UpdateManager.getInstance();
        // Before any download nothing is valid. Afterwards only the matching version passes, and
        // raising the installed versionCode to 2 rejects the same file.
        assertFalse(updates.isApkValid("1.1.0"));
        runTask(fetchInfo().getDown_url(), false);
        assertTrue(updates.isApkValid("1.1.0"));
        assertFalse(updates.isApkValid("1.2.0"));
        // Not newer than the installed version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertFalse(updates.isApkValid("1.1.0"));
    }

    @Test
    public void buttonTagsDriveTheScreen() {
        WzCheckVersionActivity act = open(fetchInfo());
        // Tag 5 on a fresh screen shows the upgrade label and leaves the screen open.
        click(act, 5);
        assertEquals("立即升级", act.nextButton.getText().toString());
        assertFalse(act.isFinishing());

        // 3 without the file: toast, report, and the download starts again.
        click(act, 3);
        assertEquals("安装包不存在，请退出后重试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The tag becomes 2 while the new download runs; that run then ends on install with logs 2
        // and 3.
        assertEquals(2, act.nextButton.getTag());
        waitFor(() -> logs("log_control/receive_version_upgrade_error", "msg").toString().contains("安装apk不存在"));
        waitFor(() -> "立即安装".equals(act.nextButton.getText().toString()));
        waitFor(() -> logs("statistics_log/version_log", "status").equals(List.of("2", "3")));
        // Removes the installer the finished download started, so the next read sees only the one
        // from this click.
        shadowOf(app).clearNextStartedActivities();
        click(act, 3);
        assertInstallIntent(shadowOf(app).getNextStartedActivity());

        act.apkInfo.setCompel_update(1);
        // During a forced update, tag 2 only shows a toast; without compel it closes the screen.
        click(act, 2);
        assertEquals("请等待下载完成后安装", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(act.isFinishing());
        act.apkInfo.setCompel_update(0);
        click(act, 2);
        assertTrue(act.isFinishing());
    }

    @Test
    public void installedTargetAppIsOpenedInsteadOfUpdating() {
        // Installs a package with one activity and registers it for the launcher intent, so the
        // app can find and start it.
        PackageInfo target = new PackageInfo();
        target.packageName = "com.example.newweather";
        target.applicationInfo = new ApplicationInfo();
        target.applicationInfo.packageName = target.packageName;
        ActivityInfo main = new ActivityInfo();
        main.packageName = target.packageName;
        main.name = target.packageName + ".Main";
        target.activities = new ActivityInfo[]{main};
        shadowOf(app.getPackageManager()).installPackage(target);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(target.packageName);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = main;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);

        UpdataApkInfo info = fetchInfo();
        // Pointing the info at an installed package opens that app at once; the screen shows tag 4
        // with no close button, and a click opens the app again.
        info.setTo_package_name(target.packageName);
        WzCheckVersionActivity act = open(info);
        assertEquals(target.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("温馨提示", text(act, R.id.build_title));
        assertEquals(4, act.nextButton.getTag());
        assertEquals(View.GONE, act.findViewById(R.id.btn_close).getVisibility());
        click(act, null);
        assertEquals(target.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void downloadTaskResults() {
        String url = fetchInfo().getDown_url();
        // A full run ends in 100 and then success; more than three events means at least two
        // progress values came before 100.
        List<Object> ok = runTask(url, false);
        assertEquals("success", ok.get(ok.size() - 1));
        assertEquals(100, ok.get(ok.size() - 2));
        assertTrue(ok.size() > 3);

        // A missing file and an unreachable port each give only an error with no progress; the
        // error reaches the server and no file is left.
        assertEquals(List.of("error"), runTask(url.replace(".apk", "-none.apk"), false));
        assertEquals(List.of("error"), runTask("http://127.0.0.1:1/weather.apk", false));
        waitFor(() -> logs("log_control/receive_version_upgrade_error", "msg").toString().contains("下载错误"));
        assertFalse(storedApk().exists());

        // Cancelling first yields only cancel and writes no file.
        assertEquals(List.of("cancel"), runTask(url, true));
        assertFalse(storedApk().exists());
    }
}
