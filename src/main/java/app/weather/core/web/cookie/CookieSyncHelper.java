package app.weather.core.web.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Keeps the WebView cookie store written to disk, and clears it when the app closes.
 */
public class CookieSyncHelper {

    public static CookieSyncHelper instance;

    public static synchronized CookieSyncHelper getInstance() {
        if (instance == null) {
            instance = new CookieSyncHelper();
        }
        return instance;
    }

    /**
     * Writes the cookies that the page at url has set to persistent storage.
     */
    @SuppressWarnings("deprecation")
    public void syncCookie(CookieManager cookieManager, String url, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    /**
     * Removes all WebView cookies.
     */
    @SuppressWarnings("deprecation")
    public void clear() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }
}
