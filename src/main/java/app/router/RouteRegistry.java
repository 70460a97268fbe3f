/*
 * Maps route type codes to activity class names in a static initializer and hands them to Router
 * on registerRoutes; until that call Router finds no route and sends every routed link to the main
 * activity.
 */
package app.router;

import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.webview.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteRegistry {

    public static final String mainActivityClass = MainActivity.class.getName();

    public static final String webViewActivityClass = WebViewActivity.class.getName();

    public static final String aboutActivityClass = AboutUsActivity.class.getName();


    public static HashMap<String, String> routes = new HashMap<>();

    public static ArrayList<String> routeList = new ArrayList<>();

    static {
        routes.put("1", mainActivityClass);
        routes.put("2", webViewActivityClass);
        routes.put("101", aboutActivityClass);
    }

    /**
     * Router copies the entries with putAll, so entries added to routes after this call are not
     * seen by Router.
     */
    public static void registerRoutes() {
        Router.registerRoutes(routes, routeList);
    }
}
