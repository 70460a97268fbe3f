package app.lib.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.weather.core.util.ToastUtil;

/**
 * Checks for and opens other installed apps. The boolean showTip shows a toast when the app is
 * missing (true for a user's tap, false for automatic checks).
 */
public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName, boolean showTip) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (showTip) {
                ToastUtil.show("未安装该应用");
            }
        }
        return false;
    }

    /**
     * Starts the launcher activity of packageName; returns false when it has none.
     */
    public static boolean launchApp(Activity activity, String packageName, boolean showTip) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            if (showTip) {
                ToastUtil.show("未安装该应用");
            }
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
