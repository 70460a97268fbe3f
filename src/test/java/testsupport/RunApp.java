/*
 * Runs the whole app from its launcher activity under Robolectric and prints the visible text of
 * each screen as it goes. It accepts the privacy dialog if one is showing, grants the location and
 * phone-state permissions, hands the result to the splash screen, then waits for the splash to
 * start MainActivity. MainActivity is built from that intent, and each pager page is selected and
 * printed after a wait. waitWithClock advances both wall time and the main looper, because the
 * screens depend on callbacks that need both.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.ui.activity.MainActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The run command: launches the manifest's launcher activity under Robolectric against the API
 * stand-in and prints what each screen shows as the app moves on.
 */
public class RunApp extends AppTestBase {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the manifest's launcher activity for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        print("启动页 " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());

        // May be null or already hidden, since a privacy dialog is only shown when the app decides
        // to show one.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            print("隐私对话框", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_submit).performClick();
        }
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // Granting through the shadow does not call back the activity, so the result is delivered
        // by hand with both permissions granted.
        shadowOf(app).grantPermissions(permissions);
        splash.onRequestPermissionsResult(42, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Called before the wait so the MainActivity intent is taken from the started-activity
        // queue as soon as the splash sends it.
        Intent next = nextActivity(app, "MainActivity");
        // the splash's own location request ends first (no fix can be had here)
        long located = System.currentTimeMillis() + 8000;
        // Lets 8 seconds of wall time pass while the looper runs, so the splash can finish before
        // the home screen is built.
        waitWithClock(() -> System.currentTimeMillis() > located);
        MainActivity home = (MainActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Waits until the first page shows text containing 湿度, which the first page is expected to
        // display once data has arrived.
        waitWithClock(() -> visibleText(home.fragments.get(0).getView()).contains("湿度"));
        print("主页底部标签", home.findViewById(R.id.main_bottom_menu));
        print("主页 第1页", home.fragments.get(0).getView());
        for (int i = 1; i < home.fragments.size(); i++) {
            // Each page is selected without smooth scrolling, then given 8 seconds to load before
            // its text is printed.
            home.viewPager.setCurrentItem(i, false);
            long end = System.currentTimeMillis() + 8000;
            waitWithClock(() -> System.currentTimeMillis() > end);
            print("主页 第" + (i + 1) + "页", home.fragments.get(i).getView());
        }
    }

    /**
     * getNextStartedActivity removes each intent as it returns it, so intents for other activities
     * are dropped; the one-element array carries the match out of the lambda.
     */
    static Intent nextActivity(Application app, String name) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().endsWith(name)) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class name comes from the intent's component, so an intent without one cannot be
            // resolved here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown as AssertionError so a missing class fails the run as an assertion.
            throw new AssertionError(e);
        }
    }

    static void print(String screen, View root) {
        System.out.println("===== " + screen + " =====");
        System.out.println(visibleText(root));
    }

    static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Walks the view tree depth-first; a view that is not VISIBLE is skipped along with all its
     * children. Buttons are TextViews, so their labels appear too. Example: a visible layout
     * holding TextView "晴" and a GONE TextView "雨" gives "晴 | ".
     */
    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
