package app.weather.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Dialog with a theme; the subclass sets its content view and fills it in setupContent, which
 * runs when the dialog is first created for showing.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    public abstract void setupContent();
}
