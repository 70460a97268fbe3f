/*
 * Tests AboutUsActivity and WebViewActivity using Robolectric's WebView shadow: titles, the
 * progress bar, link handling by scheme, full-screen video and the file chooser. Because the
 * shadow loads nothing, page events are driven by calling the registered WebViewClient and
 * WebChromeClient directly. Router's context is the test application, so app links the page passes
 * on appear in its started-activity queue. nextStarted() pops from that queue.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.router.Router;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.webview.ui.WebViewActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class WebPageTest extends AppTestBase {

    @Before
    public void freshApp() {
        Router.appContext = RuntimeEnvironment.getApplication();
    }

    private static Intent nextStarted() {
        // Returns null when the queue is empty, which the tests use to prove nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebViewActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The screen reads the url and title extras when it is created.
        return Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("url", url).putExtra("title", title)).setup().get();
    }

    @Test
    public void aboutShowsNameAndVersionAndItsLinksOpenTitledWebPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The label joins app_name and " V1.0.0".
        assertEquals(about.getString(R.string.app_name) + " V1.0.0",
                ((TextView) about.findViewById(R.id.about_appname)).getText().toString());
        about.findViewById(R.id.about_agreement_text).performClick();
        // The agreement link starts WebViewActivity; building it from that intent shows the title
        // and loads the fixed URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        assertEquals("《服务协议》", web.titleView.getText().toString());
        assertEquals("https://portal.example/tqmy_yhxy.html", shadowOf(web.webView).getLastLoadedUrl());
        about.findViewById(R.id.about_policy_text).performClick();
        assertEquals("《隐私政策》", nextStarted().getStringExtra("title"));
    }

    @Test
    public void webPageShowsTitleAndProgressAndSendsItsAppLinksToRouter() throws Exception {
        String page = server.getBaseUrl() + "page/help.html";
        WebViewActivity web = open(page, "帮助中心");
        assertEquals("帮助中心", web.titleView.getText().toString());
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        // Progress comes only through the chrome client callback here, and the bar follows its
        // value.
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 60);
        assertEquals(60, web.progressBar.getProgress());
        // A finished page hides the bar.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, page);
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // The stand-in's page links to the about page by a yyweather link.
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"(yyweather://jump[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // True means the WebView does not load the link itself, and Router opens the about page
        // instead.
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, link.group(1)));
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back with nothing to return to closes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageLinksByScheme() {
        WebViewActivity web = open("https://docs.example/a.html", "页");
        WebView view = web.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A tel link is handed off as ACTION_VIEW with the same data.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent tel = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());

        // Another app's scheme may only reach a browsable activity, in a new task.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/chat"));
        Intent external = nextStarted();
        assertTrue(external.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(external.getComponent());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // App links of type 4 are dropped.
        assertTrue(client.shouldOverrideUrlLoading(view, "yyweather://jump?type=4"));
        // Nothing is started for this type.
        assertNull(nextStarted());

        // A file link is dropped on a web page and followed on a local one.
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///sdcard/b.html"));
        // The last loaded URL is still the web page, so the file link was not loaded.
        assertEquals("https://docs.example/a.html", shadowOf(view).getLastLoadedUrl());
        web.loadUrl("file:///android_asset/a.html");
        // On a local page, the same kind of link is loaded in place.
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///android_asset/b.html"));
        assertEquals("file:///android_asset/b.html", shadowOf(view).getLastLoadedUrl());

        // Web links stay in the page and show the progress bar again.
        web.hindProgressBar();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://docs.example/c.html"));
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
    }

    @Test
    public void fullScreenVideoCoversThePageUntilBackAndTheChooserGetsThePickedImage() {
        WebViewActivity web = open("https://docs.example/v.html", "视频");
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        View video = new View(web);
        boolean[] hidden = {false};
        // The custom view goes into videoContainer, the page turns invisible and the screen
        // switches to landscape; back calls the hide callback and restores the page.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, web.videoContainer.getChildAt(0));
        assertEquals(View.VISIBLE, web.videoContainer.getVisibility());
        assertEquals(View.INVISIBLE, web.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertTrue(hidden[0]);
        assertEquals(View.GONE, web.videoContainer.getVisibility());
        assertEquals(View.VISIBLE, web.webView.getVisibility());

        List<Uri[]> picked = new ArrayList<>();
        // True means the page handles the chooser; the picked result reaches the callback as a
        // one-element Uri array.
        assertTrue(chrome.onShowFileChooser(web.webView, picked::add, null));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked.get(0)[0]);
    }
}
