/*
 * Builds Intents from class names or route URLs and starts them from the shared appContext. URLs
 * with the "yyweather" scheme go through parseUri into a string map. The map's "type" value is
 * looked up in routeTable, which only registerRoutes fills, to pick the activity. Every parsed
 * entry is copied into the intent as a string extra. Any other scheme becomes an ACTION_VIEW
 * intent that is started only if some activity resolves it. Each start goes through startIntent,
 * which adds FLAG_ACTIVITY_NEW_TASK.
 */
package app.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Router {

    /**
     * Read once when the class initializes, so AppContext must already return a context the first
     * time Router is used.
     */
    public static Context appContext = AppContext.getContext();
    public static HashMap<String, String> routeTable = new HashMap<>();
    /**
     * 使用route 路由跳转的页面
     */
    public static ArrayList<String> pageList = new ArrayList<>();

    public static Intent intentForClass(String className) {
        Intent intent = new Intent();
        intent.setClassName(appContext, className);
        return intent;
    }

    /**
     * Extras are taken as key/value pairs. ("id", "7") adds id=7, but an odd count such as ("id",
     * "7", "x") adds no extras at all.
     */
    public static Intent intentForClassWithExtras(String className, String... extra) {
        Intent intent = intentForClass(className);
        if (extra != null && extra.length % 2 == 0) {
            for (int i = 0; i < extra.length; i += 2) {
                intent.putExtra(extra[i], extra[i + 1]);
            }
        }
        return intent;
    }

    /**
     * An analytics event is sent only when a route is found, with an empty name in place of a null
     * one. An unknown or missing type opens the main activity with CLEAR_TOP. All parsed entries,
     * including the raw URL under "uri_cl", become extras.
     */
    public static Intent intentForUri(String url, boolean sendEvent, String event) {
        Intent intent = new Intent();
        HashMap<String, String> paramsMap = parseUri(url);
        String className = lookupRoute(paramsMap.get("type"));
        if (sendEvent && !TextUtils.isEmpty(className)) {
            String newEvent = event;
            if(TextUtils.isEmpty(event)) {
                newEvent = "";
            }
            MobclickAgent.onEvent(AppContext.getContext().getApplicationContext(), newEvent);
        }
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(appContext, className);
        } else {
            intent
                    .setClassName(appContext,
                            RouteRegistry.mainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        for (Iterator<String> iterator = paramsMap.keySet().iterator(); iterator
                .hasNext(); ) {
            String key = iterator.next();
            String value = paramsMap.get(key);
            intent.putExtra(key, value);
        }
        return intent;
    }

    public static Intent intentForRoute(HashMap<String, String> params) {
        return buildIntent(params, appContext);
    }

    /**
     * Same lookup as intentForUri but without analytics or CLEAR_TOP, and it uses the caller's
     * context.
     */
    public static Intent buildIntent(HashMap<String, String> params,
                                      Context context) {

        Intent intent = new Intent();
        String className = lookupRoute(params.get("type"));
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(context, className);
        } else {
            intent.setClassName(context,
                    RouteRegistry.mainActivityClass);
        }

        for (Iterator<String> iterator = params.keySet().iterator(); iterator
                .hasNext(); ) {
            String key = iterator.next();
            String value = params.get(key);
            intent.putExtra(key, value);
        }
        return intent;
    }

    /**
     * Returns null for a null or unregistered type, which callers treat as "open the main
     * activity".
     */
    public static String lookupRoute(String type) {
        return routeTable.get(type);
    }


    /**
     * putAll overwrites existing types with the new class name, while addAll appends pages even if
     * they are already present.
     */
    public static void registerRoutes(HashMap<String, String> routeTable,
                                      ArrayList<String> pageList) {
        Router.routeTable.putAll(routeTable);
        Router.pageList.addAll(pageList);
    }

    public static HashMap parseUri(String url) {

        HashMap map = new HashMap();

        map.put("uri_cl", url);

        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        map.put("type", type);

        String content = null;
        try {
            // This is the first "content" anywhere in the URL, not only the query key. The +1
            // skips the single character after it, expected to be '='. If "content" ends the URL,
            // substring throws while content is still null, so nothing is added.
            int start = url.indexOf("content");
            if (start > -1) {
                content = url.substring(start + "content".length() + 1);
                if(!"49".equals(type)) {
                    content = URLDecoder.decode(content, "UTF-8");
                }
            }

            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);

                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                }
            }

        } catch (Exception e) {
            // Reached on a bad encoding or on content that is not JSON. JSONObject fails before
            // any key is put, so the map then holds the raw content string under "content".
            e.printStackTrace();
            if (!TextUtils.isEmpty(content)) {
                map.put("content", content);
            }
        }

        return map;
    }

    public static void open(String url) {
        openUri(url, false, "");
    }

    /**
     * Does nothing when skip is true; otherwise it behaves like open.
     */
    public static void openUnlessSkipped(String url, boolean skip,
                                         Context context) {
        if (skip) {
            return;
        }
        openUri(url, false, "");
    }


    /**
     * Null or empty URLs are ignored. For "yyweather", only the hosts "jump" and "navigation"
     * start anything, and each needs a non-empty type. Navigation adds the extra intent=navigation
     * and skips analytics.
     */
    public static void openUri(String url, boolean sendEvent, String event) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);

        //应用跳转
        if ("yyweather".equalsIgnoreCase(uri.getScheme())) {
            HashMap map = parseUri(url);
            if ("jump".equalsIgnoreCase(uri.getHost())) {
                if (!TextUtils.isEmpty((String) map.get("type"))) {
                    startIntent(intentForUri(url, sendEvent, event));
                }

            } else if ("navigation".equalsIgnoreCase(uri.getHost())) {
                //地址跳转
                map.put("intent", "navigation");
                if (!TextUtils.isEmpty((String) map.get("type"))) {
                    startIntent(intentForRoute(map));
                }

            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Starting only when at least one activity matches avoids an ActivityNotFoundException
            // for URIs nothing can open.
            List<ResolveInfo> list = appContext.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (list != null && list.size() > 0) {
                startIntent(intent);
            }
        }
    }


    /**
     * 加入 new task 标志后启动
     */
    public static void startIntent(Intent intent) {
        // Mutates the caller's intent, so the flag stays on it after this returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }


    public static void startClass(String className) {
        startIntent(intentForClass(className));
    }

    public static void startClassWithExtras(String className, String... extra) {
        startIntent(intentForClassWithExtras(className, extra));
    }
}
