/*
 * Returns the app's version name by asking DeviceUtils for it.
 */
package sdk.common.base.util;

import app.util.DeviceUtils;

/**
 * App facts.
 */
public class AppUtils {

    public static String getVersionName() {
        return DeviceUtils.getVersionName();
    }
}
