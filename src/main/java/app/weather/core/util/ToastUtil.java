package app.weather.core.util;

import android.os.Handler;
import android.os.Looper;

import ui.toast.ToastManager;

/**
 * Shows a short text toast through ToastManager, on the main thread.
 */
public class ToastUtil {

    /**
     * 2000 ms: the overlay path hides after this delay, and for a system Toast any value other
     * than LENGTH_LONG is the short length.
     */
    public static final int DURATION = 2000;

    public static void show(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastManager.getInstance().showDefault(message, DURATION);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastManager.getInstance().showDefault(message, DURATION);
                }
            });
        }
    }
}
