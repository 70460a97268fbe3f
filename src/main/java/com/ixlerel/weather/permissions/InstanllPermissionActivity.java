package com.ixlerel.weather.permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.permission.PermissionNotifier;
import app.util.Logger;

/**
 * A transparent screen that asks for permission to install unknown apps. Exactly one result is
 * always reported, and it is reported when the screen is destroyed for good, not when it is
 * recreated for a configuration change.
 */
public class InstanllPermissionActivity extends AppCompatActivity {

    public boolean granted;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置透明背景
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.color.transparent));

        // A recreated screen keeps waiting for the settings request that the first one started.
        if (savedInstanceState == null) {
            requestInstallPermission();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back does nothing, so the user can only leave through finishWithResult.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result is sent from onDestroy, so a screen closed by the system reports false, the
        // default value of granted; a configuration change sends nothing.
        if (!isChangingConfigurations()) {
            PermissionNotifier.getInstance().notifyListener(granted);
        }
    }

    /**
     * 统一处理请求结果的回调
     */
    public final void finishWithResult(boolean result) {
        granted = result;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("RuntimePermissionActivity","onActivityResult-->requestCode:"+ requestCode +",resultCode:"+resultCode);
        // Only the settings request started below is handled. The permission is checked again
        // because the settings screen does not return the choice itself.
        if(requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    finishWithResult(true);
                }else{
                    finishWithResult(false);
                }
            }else {
                // Before API 26 there is no per-app install switch, so the request always counts
                // as granted.
                finishWithResult(true);
            }
        }
    }

    public void requestInstallPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0新特性
            try {
                if (getPackageManager().canRequestPackageInstalls()) {
                    finishWithResult(true);
                }else{
                    try{
                        //注意这个是8.0新API
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        // Request code 123 must match the check in onActivityResult.
                        startActivityForResult(intent, 123);
                    }catch (Exception e){
                        e.printStackTrace();
                        // If the settings screen cannot be opened, the request is still reported
                        // as granted, so the caller carries on.
                        finishWithResult(true);
                    }

                }
            } catch (Exception e) {
                finishWithResult(true);
                return;
            }
        }else {
            finishWithResult(true);
        }
    }

}
