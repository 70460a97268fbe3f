/*
 * Tracks activity lifecycle callbacks to know which activity is in the foreground and whether the
 * app is visible. A lazily created singleton holds the top activity, which is set on resume and
 * cleared on pause. It also holds the last resumed activity, a resumed flag and a count of started
 * activities. When any activity other than SplashActivity resumes, it consumes a pending route
 * held by AppManager: it opens that page from the current activity and then clears the value so
 * the route fires once.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.router.Router;
import com.ixlerel.weather.splash.activity.SplashActivity;
import com.ixlerel.weather.splash.manager.AppManager;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    public static volatile ActivityTracker instance;
    public Activity      topActivity;
    /**
     * Unlike topActivity, this is not cleared on pause, so it keeps the most recently resumed
     * activity.
     */
    public Activity      lastActivity;
    //boolean 是否执行到 OnResume 过
    public boolean resumed = false;
    //页面展示的栈总数
    public int startedCount = 0;

    public static ActivityTracker getInstance() {

        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    /**
     * Detaches the shared instance and drops the singleton. A later getInstance builds a fresh
     * tracker whose started count is zero and whose resumed flag is false.
     */
    public void unregister(Application application) {

        application.unregisterActivityLifecycleCallbacks(instance);
        instance = null;

        topActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The flag is set before the null check, so even a null activity marks the app resumed and
        // becomes lastActivity.
        setResumed(true);
        lastActivity = activity;
        if (activity == null) {
            return;
        }

        setTopActivity(activity);
        // The splash screen never triggers the pending route; it stays queued until a non-splash
        // activity resumes.
        if (activity instanceof SplashActivity) {
            return;
        }
        //有待打开的页面时，从当前页面跳转过去
        if (!TextUtils.isEmpty(AppManager.getInstance().getFolder())) {
            Intent intent = Router.buildIntent(Router.parseUri(AppManager.getInstance().getFolder()), activity);
            // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target page in the task
            // is reused and the pages above it are cleared, instead of stacking a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            // Cleared only after starting the page, so a later resume does not open the same route
            // again.
            AppManager.getInstance().setFolder(null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        setResumed(false);

        setTopActivity(null);
    }

    @Override
    public void onActivityStopped(Activity activity) {

        // The last started page stopping means the app went to the background.
        if (--startedCount == 0) {
            resumed = false;

        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setTopActivity(Activity topActivity) {
        this.topActivity = topActivity;
    }


}
