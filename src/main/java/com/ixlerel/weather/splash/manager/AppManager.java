/*
 * Sets up application-level services and works out where the app keeps its files. A lazily created
 * singleton offers initApp, which wires the cache manager, turns debug logging off, records the
 * launch time and registers routes. getStoragePath recomputes a static storage directory on every
 * call, choosing a subfolder of the external files area when media is mounted and the internal
 * files folder otherwise. The inner DetectSdcard receiver calls getStoragePath on media mount and
 * unmount events, so the shared static path follows the current storage state.
 */
package com.ixlerel.weather.splash.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.AppContext;
import app.core.ApplicationManager;
import app.router.RouteRegistry;
import app.util.CacheManager;
import app.util.Prefs;
import lib.logger.core.config.DebugConfig;

import java.io.File;

public class AppManager {
    public static AppManager instance = null;
    /**
     * Read once when the class loads, so it holds whatever AppContext.getApplication() returned at
     * that moment and is not refreshed afterwards.
     */
    public static Application application = AppContext.getApplication();

    public String folder;
    /**
     * Static, so every AppManager and receiver shares one value; it stays null until a refresh
     * completes and keeps its previous value when a refresh throws.
     */
    public static String storagePath;
    /**
     * Must be assigned before the first refresh: string concatenation turns a null into the
     * literal path segment "null".
     */
    public static String subDirName;

    /**
     * Recomputes the storage path on media state changes. manager must be set before a broadcast
     * arrives, or onReceive throws.
     */
    public class DetectSdcard extends BroadcastReceiver {
        /**
         * The receiver calls this reference, not the enclosing AppManager it was created from; as
         * an inner class it can only be created through an existing AppManager.
         */
        public AppManager manager;

        /**
         * All five listed actions do the same refresh and the returned path is discarded, since
         * only the update to the static storagePath matters; any other action is ignored, and an
         * intent without an action throws NullPointerException at the first equals.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                manager.getStoragePath();

            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                manager.getStoragePath();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                manager.getStoragePath();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SHARED)) {
                manager.getStoragePath();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
                manager.getStoragePath();
            }
        }
    }

    /**
     * The check and the creation both run inside the class lock, so two threads arriving first
     * together still end up with the same instance.
     */
    public static AppManager getInstance() {
        synchronized (AppManager.class) {
            if (instance == null) {
                instance = new AppManager();
            }
            return instance;
        }
    }


    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Ends the whole process at once with status 0; no code after this call runs.
     */
    public void exitApp() {
        System.exit(0);
    }

    public void initApp() {
        //数据保存
        CacheManager cacheManager = CacheManager.getInstance(application);
        // The cache manager is built from the application captured at class load and handed to
        // ApplicationManager before the other setup steps.
        ApplicationManager.getInstance().setCacheManager(cacheManager);
        DebugConfig.setDebug(false);
        // Stored as milliseconds since the epoch, taken when initApp runs rather than when the
        // process started.
        Prefs.getInstance().putLong("start_app_time", System.currentTimeMillis());
        RouteRegistry.registerRoutes();
    }

    /**
     * Worked example: with an external files dir of /sdcard/Android/data/pkg/files and subDirName
     * "cache", the built File normalizes away the trailing separator, getAbsolutePath gives
     * /sdcard/Android/data/pkg/files/cache, and storagePath becomes
     * /sdcard/Android/data/pkg/files/cache/ with one trailing separator.
     */
    public final void refreshStoragePath() {
        try {
            // Only the plain mounted state takes this branch; read-only media or any other state
            // falls through to internal storage.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File tmpFile = new File(AppContext.getApplication().getExternalFilesDir(
                        null)
                        + File.separator + subDirName + File.separator);
                if (!tmpFile.exists()) {
                    boolean result = tmpFile.mkdirs();
                    if (!result) {
                        storagePath = tmpFile.getAbsolutePath() + File.separator;
                    } else {
                        storagePath = tmpFile.getAbsolutePath() + File.separator;
                    }
                } else {
                    storagePath = tmpFile.getAbsolutePath() + File.separator;
                }

            } else {
                // Internal app storage is used as the fallback, with the same trailing separator,
                // so callers can append a file name directly.
                storagePath = application.getFilesDir().getAbsolutePath()
                        + File.separator;
            }
        } catch (Exception e) {
            // On any exception the stack trace is printed and storagePath keeps whatever it held
            // before, which may still be null.
            e.printStackTrace();
        }
    }

    /**
     * Each call does a fresh state check and may create the directory, so the result always
     * reflects the current media state.
     */
    public final String getStoragePath() {
        refreshStoragePath();
        return storagePath;
    }

}
