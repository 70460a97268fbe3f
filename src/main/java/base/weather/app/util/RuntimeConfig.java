package base.weather.app.util;

/**
 * Switch for ToastManager: true shows toasts as overlay windows (needs the overlay permission),
 * false (the default) through a system Toast.
 */
public class RuntimeConfig {

    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
}
