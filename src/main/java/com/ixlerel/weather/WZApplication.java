package com.ixlerel.weather;

import android.app.Application;

import app.core.ActivityTracker;
import com.ixlerel.weather.splash.manager.AppManager;

/**
 * The app's Application: holds the running instance and the device uuid, tracks activities and
 * runs the start-up setup.
 */
public class WZApplication extends Application {

    public static WZApplication instance;
    /**
     * Device uuid, set by the splash and main screens once GoagalInfo knows it; read by the net
     * log.
     */
    public static String mUuid;

    public static WZApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: AppManager reads the application through AppContext when its class loads.
        instance = this;
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        AppManager.getInstance().initApp();
    }
}
