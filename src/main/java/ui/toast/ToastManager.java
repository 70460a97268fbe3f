/*
 * Shows short text messages in one of two ways. It adds a view directly to the window manager with
 * an overlay window type, or, when RuntimeConfig reports that mode off, it uses CompatToast. A
 * singleton keeps one window manager, one set of layout params and the current toast view. Each
 * show call removes any visible view, builds a fresh TextView, sets the vertical offset in the
 * shared params and calls showView. showView adds the view and posts hideRunnable to remove it
 * after the duration.
 */
package ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.AppContextHolder;
import app.util.DeviceUtils;
import base.weather.app.util.RuntimeConfig;

import com.floodgate.prognosticate.variant.R;

public class ToastManager {
    public static Context appContext;
    public static ToastManager instance;
    public static boolean enabled;
    public Handler handler = new Handler(Looper.getMainLooper());
    public WindowManager windowManager;
    public View toastView;
    public WindowManager.LayoutParams layoutParams;
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    public ToastManager() {
        // Both fields are still null in a new instance. The window manager needs appContext
        // already set, which getInstance does before constructing.
        if (windowManager == null) {
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        }

        if (layoutParams == null) {
            initLayoutParams();
        }
    }

    public static ToastManager getInstance() {
        appContext = AppContextHolder.getContext();
        // Refreshed on every getInstance call, so enabled follows the current RuntimeConfig value
        // rather than the value at first creation.
        enabled = RuntimeConfig.isEnabled();
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public final View createToastView() {
        TextView t = new TextView(appContext);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        t.setTextColor(Color.WHITE);
        t.setFocusable(false);
        t.setClickable(false);
        t.setFocusableInTouchMode(false);
        t.setBackgroundResource(R.drawable.tv_bg_toast_center_shape);
        t.setLineSpacing(DeviceUtils.dp2px(2), 1);
        t.setPadding(DeviceUtils.dp2px(20), DeviceUtils.dp2px(10),
                DeviceUtils.dp2px(20), DeviceUtils.dp2px(10));
        // Caps the width at 80% of the screen, for example 864 px on a 1080 px wide screen; longer
        // text wraps.
        t.setMaxWidth((int) (DeviceUtils.getScreenWidth() * 0.8));
        return t;
    }

    @SuppressLint("InlinedApi")
    public final void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Chooses the window type by API level: application overlay from 26, system error from 23
        // to 25, system alert from 19 to 22, and the toast type below 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.packageName = appContext.getPackageName();
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // The default offset is a fifth of the screen height, for example 400 px on a 2000 px tall
        // display, measured from the centred position.
        layoutParams.y = appContext.getResources().getDisplayMetrics().heightPixels / 5;
    }

    public final void removeView() {
        // Removes the view only when it is attached and overlay mode is on. Cancelling
        // hideRunnable here stops an earlier message's timer from removing the next view early.
        if (toastView != null && toastView.getParent() != null && enabled) {
            windowManager.removeView(toastView);
            handler.removeCallbacks(hideRunnable);
        }
    }

    public final void showView(int duration, int gravity) {
        if (enabled) {
            removeView();
            try {
                // If addView throws, the exception is printed, no hide is posted, and the compat
                // path is not tried.
                windowManager.addView(toastView, layoutParams);
                // postDelayed treats duration as milliseconds.
                handler.postDelayed(hideRunnable, duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Fallback when overlays are off; gravity 0 keeps the Toast's default.
        showWithCompatToast(duration, gravity);
    }

    public void showCentered(String message, int duration) {
        removeView();
        toastView = createToastView();
        if (toastView instanceof TextView) {
            ((TextView) toastView).setText(message);
        }
        // Writes the shared params; showDefault puts the default offset back.
        layoutParams.y = 0;
        showView(duration, Gravity.CENTER);
    }

    public final void showWithCompatToast(int duration, int gravity) {
        try {
            CompatToast t = new CompatToast(appContext);
            // Uses the view that showCentered or showDefault just built, so the fallback looks the
            // same as the overlay.
            t.setView(toastView);
            t.setDuration(duration);
            if (gravity != 0) {
                t.setGravity(gravity, 0, 0);
            }
            t.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message offset below centre by a fifth of the screen height, using the default
     * gravity on the compat path.
     */
    public void showDefault(String message, int duration) {
        removeView();

        toastView = createToastView();
        if (toastView instanceof TextView) {
            ((TextView) toastView).setText(message);
        }
        layoutParams.y = appContext.getResources().getDisplayMetrics().heightPixels / 5;
        showView(duration, 0);
    }
}
