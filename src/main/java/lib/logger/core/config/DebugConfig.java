package lib.logger.core.config;

/**
 * Switch for debug logging (app.util.Logger). On until AppManager.initApp turns it off.
 */
public class DebugConfig {

    public static boolean debug = true;

    public static void setDebug(boolean debug) {
        DebugConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
