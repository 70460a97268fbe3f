/*
 * Robolectric checks of the main screen. MainActivity builds its tab bar and pages from the config
 * menu once the session has logged in, and the tests drive it through tab clicks, navigation
 * intents, back presses, pager changes and failure dialogs. Each test starts the activity against
 * the server from AppTestBase and polls with waitFor, because config and login finish
 * asynchronously. The @Before step clears the session and config singletons so each test repeats
 * that startup instead of inheriting a finished one. Dialogs are found by the text in their views
 * rather than by reference.
 */
package com.ixlerel.weather.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.city.index.DayForecastFragment;
import app.core.ApiConfig;
import app.router.Router;
import app.splash.AppConfigManager;
import app.user.session.UserSession;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.ui.activity.FragContainerActivity;
import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.index.view.MainTabView;
import com.ixlerel.weather.splash.bean.AppConfigBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestBase;
import weather.index.home.IndexFragment;

public class MainScreenTest extends AppTestBase {

    @Before
    public void freshSingletons() {
        UserSession.instance = null;
        AppConfigManager.instance = null;
        Router.appContext = RuntimeEnvironment.getApplication(); // a static of the first test's application otherwise
    }

    /**
     * Collects the text of every TextView in a view tree, depth first, each followed by "|"; a
     * TextView's own children are not visited, and other leaves add nothing.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Returns the first recorded dialog that is still showing and has the text anywhere in its
     * window, or null, so callers can poll for it.
     */
    static Dialog showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /**
     * True when the decor view carries the light-status-bar flag, which the asserts below expect
     * on the second tab and not on the first.
     */
    static boolean lightStatusBar(MainActivity main) {
        return (main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /**
     * Builds the extras MainActivity reads on a new intent: "intent" set to "navigation" plus one
     * key, index or target_id, that picks the destination.
     */
    static Intent navigation(String key, String value) {
        return new Intent().putExtra("intent", "navigation").putExtra(key, value);
    }

    @Test
    public void tabsComeFromTheConfigMenuAndDriveThePager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar exists only after the config arrives, and login completes separately; both
        // must be done before the asserts.
        waitFor(() -> main.tabItem != null && UserSession.getInstance().isLoggedIn());
        ViewGroup tabs = main.findViewById(R.id.view_tab_layout);
        assertEquals(2, tabs.getChildCount());
        assertEquals("天气", ((MainTabView) tabs.getChildAt(0)).titleView.getText().toString());
        assertEquals("城市", ((MainTabView) tabs.getChildAt(1)).titleView.getText().toString());
        assertTrue(main.fragments.get(0) instanceof IndexFragment);
        assertTrue(main.fragments.get(1) instanceof DayForecastFragment);
        assertEquals(0, main.viewPager.getCurrentItem());

        tabs.getChildAt(1).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(lightStatusBar(main));

        main.tabItem.selectTab(0, true);

        // Reselecting the weather tab reloads its weather.
        IndexFragment index = (IndexFragment) main.fragments.get(0);
        // The startup load must end first, otherwise isLoading would already be true and the
        // reselect check below would prove nothing.
        waitFor(() -> !index.presenter.isLoading());
        tabs.getChildAt(0).performClick();
        assertTrue(index.presenter.isLoading());
        assertEquals(0, main.viewPager.getCurrentItem());

        // Navigation intents: a tab index, a tab's target id, and a target that is not a tab.
        main.onNewIntent(navigation("index", "1"));
        assertEquals(1, main.viewPager.getCurrentItem());
        main.tabItem.selectTab(0, true);
        // target_id 2 belongs to the second tab, so it selects page 1 instead of opening a screen.
        main.onNewIntent(navigation("target_id", "2"));
        assertEquals(1, main.viewPager.getCurrentItem());
        // Target 7 matches no tab, so the activity starts FragContainerActivity carrying the id.
        main.onNewIntent(navigation("target_id", "7"));
        Intent opened;
        // Skips any update screen started by the version check to reach the start this intent
        // caused.
        do { // the version check may have opened the update screen first
            opened = shadowOf(main.getApplication()).getNextStartedActivity();
        } while (opened.getComponent().getClassName().endsWith("WzCheckVersionActivity"));
        assertEquals(FragContainerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("target_id"));

        // Back from another tab returns to the first; leaving then takes two presses.
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertFalse(lightStatusBar(main));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPageRemovedFromTheListLeavesThePager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.fragments != null && main.fragments.get(1).isAdded());
        // Removing the fragment from the list and refreshing the adapter's index record before
        // notifying makes the pager drop that page and detach its fragment.
        Fragment removed = main.fragments.remove(1);
        main.pagerAdapter.fillCurrentIndexes();
        main.pagerAdapter.notifyDataSetChanged();
        assertTrue(removed.isDetached());
    }

    @Test
    public void withTheServerDownConfigAndLoginFailAndRecoverThroughTheirDialogs() {
        // With the weather API pointed at an address no server answers, both the login request and
        // the config request fail, and each opens its own dialog.
        ApiConfig.getInstance().weatherBaseUrl = "http://127.0.0.1:1/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> showing("需要登录账号才能使用APP") != null && showing("初始化失败") != null);
        AlertDialog login = (AlertDialog) showing("需要登录账号才能使用APP");
        Dialog config = showing("初始化失败");
        // The config dialog shows network error code 308, and no tab bar was built.
        assertTrue(texts(config.getWindow().getDecorView()).contains("错误码：308"));
        assertNull(main.tabItem);

        // Restores the server before retrying, so the login button and the config dialog's reset
        // both succeed and the two tabs get built.
        ApiConfig.getInstance().weatherBaseUrl = server.getBaseUrl();
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        config.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> main.tabItem != null && UserSession.getInstance().isLoggedIn());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.view_tab_layout)).getChildCount());
    }

    @Test
    public void anEmptyMenuShowsTheConfigErrorAndAnEmulatorIsStopped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !main.presenter.isLoading());
        // Replaces the loaded config with an empty bean, so the config error dialog appears for a
        // menu with no entries.
        AppConfigManager.getInstance().config = new AppConfigBean();
        main.showConfigData(AppConfigManager.getInstance().config);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("MAIN TAB为空"));

        // A build fingerprint of the emulator kind makes the next activity show the illegal-device
        // dialog and stop before it creates its presenter.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        MainActivity emulated = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("非法设备"));
        assertNull(emulated.presenter);
    }
}
