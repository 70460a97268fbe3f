/*
 * Base activity that can make the status bar transparent and draw the content beneath it, can
 * centre a dialog-like window over a clear background, and keeps one progress dialog. That dialog
 * is created on first use, reused by later calls and dismissed when the activity is destroyed.
 */
package com.ixlerel.weather.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the top-level screens. A subclass that calls setFullScreen(true) before super.onCreate
 * draws its content behind a transparent status bar.
 */
public class TopBaseActivity extends AppCompatActivity {

    public boolean fullScreen;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only after super.onCreate, so the flag has to be set before onCreate runs; setting
        // it later has no effect on this instance.
        if (fullScreen) {
            Window window = getWindow();
            // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE
            // keeps the insets steady while the system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // This flag is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Centres the window over a transparent background, for screens shown like a dialog.
     */
    public void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void complete() {
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // Returns early while the activity is finishing, because its window may already be going
        // away.
        if (isFinishing()) return;
        // Only the first call creates the dialog; later calls just update its cancelability and
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        closeProgressDialog();
        super.onDestroy();
    }
}
