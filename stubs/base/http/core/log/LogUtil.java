package base.http.core.log;

import android.util.Log;

/**
 * Stand-in for the log helper of the maker's HTTP SDK (not served by any registry): writes to the
 * Android log under one tag; the int is the Android log priority (3 debug, 4 info, ...).
 */
public class LogUtil {
    private static final String TAG = "HttpEngine";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg, int priority) {
        Log.println(priority, TAG, String.valueOf(msg));
    }
}
