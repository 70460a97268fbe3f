package app;

import android.content.Context;

/**
 * Hands out the application context.
 */
public class AppContextHolder {

    public static Context getContext() {
        return AppContext.getContext();
    }
}
