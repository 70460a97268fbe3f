/*
 * Runs an Android runtime permission request for RxPermissionManager: the intent gives the
 * permission names and whether to use a fullscreen translucent theme, the request uses code 42,
 * and the result goes back to the manager before the screen finishes.
 */
package com.ixlerel.weather.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.permission.RxPermissionManager;

@TargetApi(Build.VERSION_CODES.M)
public class WzPermissionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation starts a request; a recreated screen waits for the result of the
        // one already running.
        if (savedInstanceState == null) {
            handlePermissionRequest(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent delivered to a running instance starts another request with its own permission
        // list.
        handlePermissionRequest(intent);
    }

    public final void handlePermissionRequest(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("permissions");
        boolean isFullScreen = intent.getBooleanExtra("isFullScreen", false);
        if (isFullScreen) {
            //设置无标题，沉浸式状态栏
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            //设置无标题透明，不改变状态栏颜色
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        requestPermissions(permissions, 42);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // For a granted permission the flag is true. For a denied one it holds
            // shouldShowRequestPermissionRationale, which is false after "don't ask again".
            boolean[] showRationale = new boolean[permissions.length];
            // Example: results GRANTED and DENIED, where the second permission was set to don't
            // ask again, give showRationale {true, false}.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
                } else {
                    showRationale[i] = true;
                }
            }
            RxPermissionManager.getInstance(this).handleRequestResult(requestCode,permissions, grantResults, showRationale);
            finish();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
