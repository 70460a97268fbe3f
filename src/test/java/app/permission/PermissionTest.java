/*
 * Drives the runtime-permission screen, the permission manager and the install-permission screen
 * under Robolectric, and checks what each one reports. Before each test the manager singleton is
 * cleared and the notifier's listener is pointed at the notified list, so results from one test
 * never reach the next. pending() places a subject in the manager's pendingSubjects map, which is
 * where the manager delivers a request's answer. The tests then feed grant results either through
 * the screen or straight into handleRequestResult. They read back the recorded Permission event
 * followed by "done".
 */
package app.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.ixlerel.weather.permissions.InstanllPermissionActivity;
import com.ixlerel.weather.permissions.WzPermissionActivity;
import com.ixlerel.weather.permissions.model.Permission;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private Application app;
    /**
     * Each boolean the notifier hands out, in order; the install test compares the whole list
     * after screens close.
     */
    private final List<Boolean> notified = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes getInstance build a new manager with an empty
        // pendingSubjects map.
        RxPermissionManager.instance = null;
        PermissionNotifier.getInstance().listener = notified::add;
    }

    /** Waits on the manager's pending request for one permission, as a requester does. */
    private List<Object> pending(String permission) {
        List<Object> events = new ArrayList<>();
        PublishSubject<Permission> subject = PublishSubject.create();
        // Values, any error and completion all go into one list, so one equality check proves a
        // single Permission arrived and the subject then completed.
        subject.subscribe(events::add, events::add, () -> events.add("done"));
        RxPermissionManager.getInstance(app).pendingSubjects.put(permission, subject);
        return events;
    }

    @Test
    public void permissionScreenRequestsAndHandsResultsToManager() {
        List<Object> location = pending(ACCESS_COARSE_LOCATION);
        List<Object> phone = pending(READ_PHONE_STATE);
        String[] asked = {ACCESS_COARSE_LOCATION, READ_PHONE_STATE};
        Intent intent = new Intent(app, WzPermissionActivity.class).putExtra("permissions", asked);
        WzPermissionActivity screen = Robolectric.buildActivity(WzPermissionActivity.class, intent).setup().get();
        // The screen asks for the extra's permissions under request code 42, the same code the
        // result call below must carry.
        assertEquals(42, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertArrayEquals(asked, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // The shadow state set here is what the result handling reads: location ends up granted,
        // and phone ends up denied with rationale true.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        screen.onRequestPermissionsResult(42, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});

        assertEquals(List.of(new Permission(ACCESS_COARSE_LOCATION, true, true), "done"), location);
        assertEquals(List.of(new Permission(READ_PHONE_STATE, false, true), "done"), phone);
        assertTrue(screen.isFinishing());
        assertTrue(RxPermissionManager.getInstance(app).isGranted(ACCESS_COARSE_LOCATION));
        assertFalse(RxPermissionManager.getInstance(app).isGranted(READ_PHONE_STATE));
    }

    @Test
    public void deniedForGoodHasNoRationaleAndUnaskedResultsAreSkipped() {
        List<Object> phone = pending(READ_PHONE_STATE);
        // The last array carries the rationale flags, so phone is denied with rationale false, the
        // denied-for-good case. Location has no pending subject, and its result is skipped without
        // error.
        RxPermissionManager.getInstance(app).handleRequestResult(42, new String[]{ACCESS_COARSE_LOCATION, READ_PHONE_STATE},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}, new boolean[]{true, false});
        assertEquals(List.of(new Permission(READ_PHONE_STATE, false, false), "done"), phone);
        // The answered subject has been removed, so no request is left waiting.
        assertTrue(RxPermissionManager.getInstance(app).pendingSubjects.isEmpty());
    }

    @Test
    public void installScreenReportsOneResultWhenItCloses() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityController<InstanllPermissionActivity> allowed = Robolectric.buildActivity(InstanllPermissionActivity.class).setup();
        // With installs already allowed, the screen finishes during setup but reports nothing
        // until it is destroyed.
        assertTrue(allowed.get().isFinishing());
        assertEquals(List.of(), notified);
        allowed.pause().stop().destroy();
        assertEquals(List.of(true), notified);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<InstanllPermissionActivity> asking = Robolectric.buildActivity(InstanllPermissionActivity.class).setup();
        InstanllPermissionActivity screen = asking.get();
        // Without the permission the screen opens the system page for this package, and back does
        // not close it, so the user must answer first.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // The answer is read when the result arrives: switching the permission on first makes this
        // screen report true. The screen destroyed with no result then adds false.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        screen.onActivityResult(123, 0, null);
        asking.pause().stop().destroy();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // closed by the system before any answer
        Robolectric.buildActivity(InstanllPermissionActivity.class).setup().pause().stop().destroy();
        assertEquals(List.of(true, true, false), notified);

        // Turned while the settings page is open: the new screen waits for that answer alone.
        notified.clear();
        asking = Robolectric.buildActivity(InstanllPermissionActivity.class).setup();
        // Two settings requests are queued and are drained here: one from the screen destroyed
        // without an answer, and one from the new screen.
        for (int request = 0; request < 2; request++) { // the screen closed above, and this one
            assertNotNull(shadowOf(asking.get()).getNextStartedActivityForResult());
        }
        // After recreation the new instance neither reports nor opens the page again; only the
        // result handed to it produces the single false.
        asking.recreate();
        assertEquals(List.of(), notified);
        assertNull(shadowOf(asking.get()).getNextStartedActivityForResult());
        asking.get().onActivityResult(123, 0, null);
        asking.pause().stop().destroy();
        assertEquals(List.of(false), notified);
    }
}
