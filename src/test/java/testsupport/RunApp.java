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
import androidx.viewpager.widget.ViewPager;

import com.floodgate.prognosticate.variant.R;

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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        print("启动页 " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());

        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            print("隐私对话框", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.btn_submit).performClick();
        }
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).grantPermissions(permissions);
        splash.onRequestPermissionsResult(42, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent next = nextActivity(app, "MainActivity");
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        waitFor(() -> visibleText(main.getWindow().getDecorView()).contains("℃")
                || visibleText(main.getWindow().getDecorView()).contains("°"));
        print("主页 " + main.getClass().getSimpleName(), main.getWindow().getDecorView());

        ViewPager pager = main.findViewById(R.id.main_view_pager);
        for (int i = 1; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            settle();
            print("第" + (i + 1) + "页", main.getWindow().getDecorView());
        }
    }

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

    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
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
