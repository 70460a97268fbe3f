/*
 * Checks several small helpers: how Notification holds a value, an error or completion and
 * compares them; how AbstractBufferedPublisher.BUFFER_SIZE is read from the rx2.buffer-size
 * property when the class is initialized; how ApplicationManager passes notices to observers; and
 * how two managers choose a download or storage directory from permissions and media state.
 * Robolectric shadows set storage state and permissions, and the static singletons
 * ApplicationManager.observable and AppManager.application are set directly before use.
 */
package rx.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import app.core.ApplicationManager;

import com.ixlerel.weather.splash.manager.AppManager;

import io.reactivex.internal.util.NotificationLite;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import observable.Notifier;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void notificationHoldsValueErrorOrCompletion() {
        IllegalStateException boom = new IllegalStateException("boom");
        Notification<Object> value = new Notification<>("晴");
        // An error notification wraps the throwable with NotificationLite.error, which is how
        // isError and getError tell it from a plain value.
        Notification<Object> error = new Notification<>(NotificationLite.error(boom));
        assertEquals("OnNextNotification[晴]", value.toString());
        assertFalse(value.isError());
        assertNull(value.getError());
        assertTrue(error.isError());
        assertEquals(boom, error.getError());
        assertEquals("OnErrorNotification[" + boom + "]", error.toString());
        assertEquals("OnCompleteNotification", Notification.COMPLETE.toString());
        assertNull(Notification.COMPLETE.getError());

        // Equality and hashCode follow the held value, so two notifications of the same value are
        // equal.
        assertEquals(value, new Notification<>("晴"));
        assertEquals(value.hashCode(), new Notification<>("晴").hashCode());
        // A null value is equal to COMPLETE, whose hashCode is 0, so null stands for completion.
        assertEquals(Notification.COMPLETE, new Notification<>(null));
        assertEquals(0, Notification.COMPLETE.hashCode());
        // Checked both ways because equals must be symmetric between a value notification and
        // COMPLETE.
        assertNotEquals(value, Notification.COMPLETE);
        assertNotEquals(Notification.COMPLETE, value);
        assertNotEquals(value, "晴");
    }

    /**
     * BUFFER_SIZE is fixed once, when the class is initialized, so each call loads a fresh copy
     * through a new class loader over the test classpath, parented to the platform loader so the
     * copy already loaded by the app loader is not reused.
     */
    private static int bufferSizeWith(String property) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // A null argument clears the property so the default size applies.
        if (property == null) {
            System.clearProperty("rx2.buffer-size");
        } else {
            System.setProperty("rx2.buffer-size", property);
        }
        try (URLClassLoader fresh = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // forName with initialize set to true runs the static initializer under the property
            // set above; getInt(null) reads the static field.
            return Class.forName(AbstractBufferedPublisher.class.getName(), true, fresh).getField("BUFFER_SIZE").getInt(null);
        } finally {
            // Cleared again so later tests and class loads see no leftover setting.
            System.clearProperty("rx2.buffer-size");
        }
    }

    @Test
    public void bufferSizeComesFromTheSystemPropertyWithAFloor() throws Exception {
        // Expected: unset gives 128, 512 is kept as given, and 8 is raised to the floor of 16.
        assertEquals(128, bufferSizeWith(null));
        assertEquals(512, bufferSizeWith("512"));
        assertEquals(16, bufferSizeWith("8"));
    }

    @Test
    public void noticesReachRegisteredObserversOnly() {
        List<Object> seen = new ArrayList<>();
        // The recorded item is the argument when the callback's first parameter is a Notifier,
        // otherwise that first parameter.
        Observer observer = (o, arg) -> seen.add(o instanceof Notifier ? arg : o);
        // Clearing the static observable makes the test start with no observers, so the notice
        // sent before addObserver reaches nobody.
        ApplicationManager.observable = null;
        ApplicationManager.getInstance().notifyObservers("too early");
        ApplicationManager.getInstance().addObserver(observer);
        ApplicationManager.getInstance().notifyObservers("cmd_position_success");
        // Sent twice to show that repeated notices are each delivered, not merged.
        ApplicationManager.getInstance().notifyObservers("cmd_position_success");
        ApplicationManager.getInstance().removeObserver(observer);
        // Sent after removeObserver, so it must not appear in what was seen.
        ApplicationManager.getInstance().notifyObservers("app_inavailable");
        assertEquals(List.of("cmd_position_success", "cmd_position_success"), seen);
    }

    @Test
    public void downloadPathUsesExternalStorageOnlyWithBothPermissionsAndMedia() {
        Application app = RuntimeEnvironment.getApplication();
        String internal = new File(app.getFilesDir(), "Download").getAbsolutePath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With media mounted but only the write permission granted, the internal files/Download
        // directory is expected, and it must exist afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(internal, ApplicationManager.getInstance().getDownloadPath());
        assertTrue(new File(internal).isDirectory());

        // Adding the read permission switches to <external>/<package>/Cache/Download, which must
        // also be created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String external = ApplicationManager.getInstance().getDownloadPath();
        assertEquals(new File(Environment.getExternalStorageDirectory(),
                app.getPackageName() + "/Cache/Download").getAbsolutePath(), external);
        assertTrue(new File(external).isDirectory());

        // Unmounting the media falls back to the internal path even though both permissions stay
        // granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(internal, ApplicationManager.getInstance().getDownloadPath());
    }

    @Test
    public void storagePathFollowsTheMountState() {
        Application app = RuntimeEnvironment.getApplication();
        // Set directly so AppManager.getInstance has an application to resolve directories from.
        AppManager.application = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With removed media the result is the internal files directory with a trailing separator.
        assertEquals(app.getFilesDir().getAbsolutePath() + File.separator, AppManager.getInstance().getStoragePath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String external = AppManager.getInstance().getStoragePath();
        // When mounted, the path lies under the external files directory, ends with a separator
        // and exists on disk.
        assertTrue(external.startsWith(app.getExternalFilesDir(null).getAbsolutePath() + File.separator));
        assertTrue(external.endsWith(File.separator));
        assertTrue(new File(external).isDirectory());
    }
}
