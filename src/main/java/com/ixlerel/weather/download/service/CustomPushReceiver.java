package com.ixlerel.weather.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.splash.UpdateManager;

/**
 * Receives the tap on the download notification. jump_url "update" opens the update screen again
 * for the update info UpdateManager holds; nothing opens when it holds none.
 */
public class CustomPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("update".equals(intent.getStringExtra("jump_url"))) {
            UpdateManager.getInstance().showUpdateActivity(UpdateManager.getInstance().updateInfo);
        }
    }
}
