/*
 * Caches the app's display label in a process-wide singleton and checks runtime permissions.
 * getAppName looks the label up once through the package manager, falls back to the label string
 * resource, and returns the cached value on later calls; hasPermissions tests each listed
 * permission against the given context.
 */
package app.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.permissions.model.PermissionModel;

public class AppInfo {
    public String appName;
    public static AppInfo instance;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Locks on the class, so concurrent first calls still create only one instance.
     */
    public static AppInfo getInstance() {
        synchronized (AppInfo.class) {
            if (instance == null) {
                instance = new AppInfo();
            }
            return instance;
        }
    }

    public String getAppName() {
        // Only a non-empty appName counts as cached, so a label that resolves to an empty string
        // is looked up again on every call.
        if (TextUtils.isEmpty(appName)) {
            Context context = WZApplication.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // On NameNotFoundException applicationInfo stays null, and the else branch reads
                // the label resource instead.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        67108864);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
            } else {
                appName = context.getResources().getString(
                        context.getApplicationInfo().labelRes);
            }
        }
        return appName;
    }


    public boolean hasPermissions(Context context, PermissionModel[] permissions) {
        // A null context gives false. With a non-null context an empty array gives true because
        // nothing is rejected, and the first permission that is not granted ends the check with
        // false.
        if (context != null) {
            for (PermissionModel permissionModel : permissions) {
                if (ContextCompat.checkSelfPermission(context, permissionModel.permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
