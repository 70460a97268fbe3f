package app.util;

import android.util.Log;

import lib.logger.core.config.DebugConfig;

/**
 * Log output through android.util.Log. Debug and info lines are written only while
 * DebugConfig.isDebug(); warnings and errors always.
 */
public class Logger {

    public static void log(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
