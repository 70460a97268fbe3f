/*
 * A fluent builder: each setter stores one field and returns this, and nothing is built until
 * show() creates an AlertDialog from the stored values, shows it and returns it. Each call to
 * show() builds a new dialog, so changing a field afterwards does not affect a dialog already
 * shown. Button taps reach the optional OnButtonClickListener.
 */
package app.weather.core.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds a tip dialog with a title, a message and a confirm and a cancel button.
 */
public class TipDialogBuilder {

    /**
     * The dialog is created on this activity's window, so the activity must still be running when
     * show() is called.
     */
    public final Activity activity;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    /**
     * Both default to true. A cancel by the back key or an outside touch calls neither listener
     * method, because no cancel listener is set on the dialog.
     */
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    /**
     * May stay null; the buttons then only close the dialog.
     */
    public OnButtonClickListener callback;

    public TipDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public static TipDialogBuilder create(Activity activity) {
        return new TipDialogBuilder(activity);
    }

    public TipDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipDialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public TipDialogBuilder setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public TipDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TipDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public TipDialogBuilder setCallback(OnButtonClickListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Each button closes the dialog and then tells the callback.
     */
    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // The positive button maps to onConfirm.
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // onCancel comes only from the negative button, not from other ways of
                            // cancelling.
                            callback.onCancel();
                        }
                    }
                })
                .create();
        // This is set on the created dialog and before show(), since the settings are read from
        // fields when the dialog is created.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public interface OnButtonClickListener {
        void onCancel();

        void onConfirm();
    }
}
