package app.util;

import android.view.View;

/**
 * Guards against double taps.
 */
public class ClickUtils {

    public static final long INTERVAL = 500;

    /**
     * Disables the view for a short interval so a second quick tap on it is not delivered.
     */
    public static void debounce(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, INTERVAL);
    }
}
