package app.weather.core.util;

import android.app.Activity;

/**
 * Status bar icon colour.
 */
public class StatusBarHelper {

    /**
     * light true: dark icons for a light status bar; false: light icons.
     */
    public static void setStatusBarMode(boolean light, Activity activity) {
        StatusBarUtil.setLightStatusBar(light, activity);
    }
}
