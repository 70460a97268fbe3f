/*
 * Decides how a WebView handles each navigation and finishes page loads for a WebPageCallback.
 * Phone, SMS and mail links, and any URL whose scheme lacks "http", are kept out of the WebView.
 * File URLs load only from a local page, the custom scheme goes to the router, and the rest open
 * in another app. Normal web loads start the progress bar. Each page start syncs cookies on a new
 * thread through the shared CookieManager set up in the constructor.
 */
package app.webview.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import app.AppContext;
import app.router.Router;
import app.webview.WebPageCallback;
import app.weather.core.web.cookie.CookieSyncHelper;

import com.ixlerel.weather.WZApplication;

public class WebPageClient extends WebViewClient {

    public CookieManager cookieManager;
    public WebPageCallback callback;

    public WebPageClient(WebPageCallback callback) {
        this.callback = callback;
        // The sync manager is created up front so cookie syncing has an instance to work with.
        CookieSyncManager.createInstance(AppContext.getContext());
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    public final boolean isExternalScheme(String url) {
        String scheme = Uri.parse(url).getScheme();

        // A URL without a scheme, such as "page.html", is treated as web content.
        if (scheme == null) {
            return false;
        }

        // Any scheme containing "http" counts as web, so both http and https stay in the WebView.
        return !scheme.contains("http");
    }

    public final void openExternalApp(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves a plain browsable view of the URI for the
            // system to resolve.
            intent.setComponent(null);
            intent.setSelector(null);
            // Starting an activity from the application context needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WZApplication.getInstance().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isLocalPage(WebView view) {
        String current = view.getUrl();
        if (current == null) {
            return false;
        }
        // Only pages that were themselves loaded from a file URL may open other file URLs.
        return "file".equalsIgnoreCase(Uri.parse(current).getScheme());
    }

    public final void handleCustomScheme(String url) {
        Map<String, String> params = Router.parseUri(url);
        // A link with type=4 is consumed without being routed.
        if (!"4".equals(params.get("type"))) {
            Router.open(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (callback != null) {
            callback.hindProgressBar();
            callback.addImageClickListener();
            String title = view.getTitle();
            // An empty view title leaves the current title unchanged.
            if (!TextUtils.isEmpty(title)) {
                callback.setTitle(title);
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cookie syncing runs off the UI thread so it does not block the page start.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        CookieSyncHelper.getInstance().syncCookie(cookieManager, url, AppContext.getContext());
                    }
                }
        ).start();
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // A scale jump of more than 7 resets the initial scale to the old/new ratio as a
        // percentage; for example, 1 to 10 gives 10.
        if (newScale - oldScale > 7) {
            view.setInitialScale((int) ((oldScale / newScale) * 100));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")
                || url.startsWith("sms:")
                || url.startsWith("mailto:")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WZApplication.getInstance().getApplicationContext().startActivity(i);
            } catch (ActivityNotFoundException e) {

            }
            return true;
        }

        if (isExternalScheme(url)) {
            if (url.startsWith("file://")) {
                // A file URL from a non-file page is consumed without loading.
                if (isLocalPage(view)) {
                    callback.loadUrl(url);
                }
            } else if (url.startsWith("yyweather://")) {
                handleCustomScheme(url);
            } else {
                openExternalApp(url);
            }
            return true;
        } else {
            callback.startProgress();
            // Web URLs are left to the default handling, so the WebView loads them itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
