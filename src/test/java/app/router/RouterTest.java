/*
 * Checks that Router turns yyweather links into activity starts with the right extras and flags,
 * that it parses link content, and that a pending link opens once a non-splash page resumes.
 * Before each test, Router gets the test application as its context, and the session and the
 * AppManager folder are reset. started() drains Robolectric's started-activity queue inside
 * waitFor until it finds an intent for the wanted class. Intents started meanwhile by other code
 * are thrown away. content() URL-encodes a JSON payload the way links carry it in their content
 * parameter.
 */
package app.router;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.user.session.UserSession;

import com.ixlerel.weather.index.ui.activity.FragContainerActivity;
import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.splash.activity.SplashActivity;
import com.ixlerel.weather.splash.manager.AppManager;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.webview.ui.WebViewActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestBase;

public class RouterTest extends AppTestBase {
    private Application app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // Router starts activities from this context, so the shadow application records every
        // start it makes.
        Router.appContext = app;
        UserSession.instance = null;
        // A leftover folder link would open on the next resumed page and put unexpected intents in
        // the queue.
        AppManager.getInstance().setFolder(null);
    }

    /** The next started activity of the given class (others started meanwhile are skipped). */
    private Intent started(Class<?> c) {
        // A one-element array lets the lambda store its result, since it can capture only
        // effectively final locals.
        Intent[] found = {null};
        waitFor(() -> {
            // The loop stops taking intents as soon as one matches, so later intents stay queued
            // for the next call. Intents with no component, or for another class, are consumed and
            // dropped.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String content(String json) {
        // For example, {"index":"1"} becomes %7B%22index%22%3A%221%22%7D.
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    public void jumpLinksOpenTheRegisteredPagesWithTheirExtras() {
        Router.open("yyweather://jump?type=101");
        // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started(AboutUsActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String page = server.getBaseUrl() + "page/help.html";
        Router.open("yyweather://jump?type=2&content=" + content("{\"url\":\"" + page + "\",\"title\":\"帮助中心\"}"));
        Intent web = started(WebViewActivity.class);
        assertEquals(page, web.getStringExtra("url"));
        assertEquals("帮助中心", web.getStringExtra("title"));

        Router.open("yyweather://jump?type=77");
        // A type with no registered page falls back to MainActivity with CLEAR_TOP set and the raw
        // type kept as an extra.
        Intent main = started(MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("77", main.getStringExtra("type"));
    }

    @Test
    public void navigationLinksReachTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The tabs must exist before navigating, otherwise the view pager index could not be
        // checked.
        waitFor(() -> main.tabItem != null);

        Router.open("yyweather://navigation?type=1&content=" + content("{\"index\":\"1\"}"));
        // newIntent hands the intent to the running activity, as the system does for an existing
        // instance.
        controller.newIntent(started(MainActivity.class));
        assertEquals(1, main.viewPager.getCurrentItem());

        // Target 3 is no tab: the page manager opens it in the container.
        Router.open("yyweather://navigation?type=1&content=" + content("{\"target_id\":\"3\"}"));
        controller.newIntent(started(MainActivity.class));
        assertEquals("3", started(FragContainerActivity.class).getStringExtra("target_id"));
    }

    @Test
    public void parseUriReadsContentJsonAndKeepsType49Raw() {
        // The content is decoded and parsed as JSON, and each value is stored as a string next to
        // type. The & inside url survives because it was encoded in the link.
        HashMap map = Router.parseUri("yyweather://jump?type=2&content=" + content("{\"url\":\"http://a/b?c=1&d=2\",\"n\":5}"));
        assertEquals("http://a/b?c=1&d=2", map.get("url"));
        assertEquals("5", map.get("n"));
        assertEquals("2", map.get("type"));

        // Type 49 takes the text as it stands: it is no JSON while still encoded, so it is kept whole.
        String raw = content("{\"url\":\"x\"}");
        map = Router.parseUri("yyweather://jump?type=49&content=" + raw);
        assertNull(map.get("url"));
        assertEquals(raw, map.get("content"));
        // Sent unencoded, the JSON parses, and its %20 is kept as it stands, so this type decodes
        // nothing.
        map = Router.parseUri("yyweather://jump?type=49&content={\"url\":\"a%20b\"}");
        assertEquals("a%20b", map.get("url"));
    }

    @Test
    public void oddExtrasAreAllDroppedAndOtherLinksOpenOnlyWhenHandled() {
        // With an odd count the trailing key has no value, and no extras are set at all; getExtras
        // returns null.
        assertNull(Router.intentForClassWithExtras(AboutUsActivity.class.getName(), "a", "1", "b").getExtras());
        assertEquals("1", Router.intentForClassWithExtras(AboutUsActivity.class.getName(), "a", "1").getStringExtra("a"));

        // With no activity resolving the market link, nothing starts. Once a ResolveInfo is
        // registered, the same link opens with its data unchanged.
        Router.open("market://details?id=x");
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, handler);
        Router.open("market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pendingLinkOpensOnTheNextResumedPageThatIsNotTheSplash() {
        AppManager.getInstance().setFolder("yyweather://jump?type=101");
        // The splash screen leaves the folder in place; the web page opens the link on resume and
        // then clears it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(AppManager.getInstance().getFolder());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://docs.example/a.html")).setup().get();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppManager.getInstance().getFolder());
    }
}
