/*
 * Builds the common form fields sent with requests: channel, device and app identifiers, OS
 * version and stored preferences. Each call reads them fresh from singletons and Build.
 * buildLoginParams starts from the same map and adds the login token and user id when they are
 * set.
 */
package net.rentarex;

import android.os.Build;
import android.text.TextUtils;

import app.AppContextHolder;
import app.info.AppInfo;
import app.user.session.UserSession;
import app.util.DeviceUtils;
import app.util.Prefs;

import com.kk.securityhttp.domain.GoagalInfo;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static boolean sortByValue;

    public static void setSortByValue(boolean sortByValue) {
        CommonParams.sortByValue = sortByValue;
    }

    public static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        if (GoagalInfo.get().channelInfo != null) {
            // agent_id only decides whether from_id and author are added; its own value is not
            // sent. A null from_id is sent as the text null because it is concatenated with an
            // empty string.
            if (GoagalInfo.get().channelInfo.agent_id != null) {
                params.put("from_id", GoagalInfo.get().channelInfo.from_id +
                        "");
                params.put("author", GoagalInfo.get().channelInfo.author +
                        "");
            }
        }
        params.put("agent_id", "");
        params.put("ptype", "2");
        params.put("device_id", UserSession.getInstance().getDeviceId());
        params.put("um_channel", "app_server");
        // period is sent only when the stored value is non-empty, and default_grade only when the
        // stored grade is not 0, so a grade of 0 is never sent.
        if (!Prefs.getInstance().getString("period", "").isEmpty()) {
            params.put("period", Prefs.getInstance().getString("period", ""));
        }
        if (Prefs.getInstance().getInt("grade", 0) != 0) {
            params.put("default_grade", Prefs.getInstance().getInt("grade", 0) + "");
        }

        // The same uid value is sent under both imeil and equipment.
        params.put("imeil", GoagalInfo.get().getUid(AppContextHolder.getContext().getApplicationContext()));
        params.put("equipment", GoagalInfo.get().getUid(AppContextHolder.getContext().getApplicationContext()));
        String model = Build.MODEL;
        String brand = Build.BRAND;
        // Avoids repeating the brand when the model already contains it. Brand X with model X1 on
        // release 10 gives X1 10, while brand X with model M2 gives X M2 10. The match is
        // case-sensitive.
        if (model.contains(brand)) {
            params.put("sys_version", model + " " + Build.VERSION.RELEASE);
        } else {
            params.put("sys_version", brand + " " + model + " " +
                    Build.VERSION.RELEASE);
        }

        String version = String.valueOf(DeviceUtils.getVersionCode());
        params.put("app_version", version);
        params.put("api_version", "20190428");
        String packageName = DeviceUtils.getPackageName();
        params.put("package_name", packageName);
        params.put("site_id", "app_server");
        params.put("soft_id", "0");
        params.put("app_name", AppInfo.getInstance().getAppName());
        params.put("androidosv", Build.VERSION.SDK_INT + "");
        params.put("msaoaid", UserSession.getInstance().getOaid());
        return params;
    }

    public static Map<String, String> buildLoginParams() {
        Map<String, String> params = buildParams();
        // Token and user id are each added only when non-empty; without them the map equals
        // buildParams().
        if (!TextUtils.isEmpty(UserSession.getInstance().getLoginToken())) {
            params.put("login_token",
                    UserSession.getInstance().getLoginToken());
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            params.put("userid", UserSession.getInstance().getUserId());
        }
        return params;
    }
}
