/*
 * Builds an untitled dialog around a view the caller supplies, with setters that return the dialog
 * so calls can be chained; the width is fixed when the view is attached.
 */
package app.weather.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog without a title that shows a view given by the caller, about 85% of the screen wide.
 */
public class ViewDialog extends Dialog {

    public ViewDialog(Activity activity) {
        super(activity);
        // Must come before any content is set, because Android rejects window feature requests
        // made after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static ViewDialog create(Activity activity) {
        return new ViewDialog(activity);
    }

    public ViewDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public ViewDialog canceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ViewDialog setCustomView(View view) {
        setContentView(view);
        // On a 1080-pixel-wide screen this is 1080 × 0.85 = 918 pixels, and the cast drops any
        // fraction; the height wraps the content.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }
}
