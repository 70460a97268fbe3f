/*
 * Holds app-wide helpers behind a singleton that is kept only through a weak reference, so
 * getInstance rebuilds it whenever the previous object has been collected. It relays messages to
 * observers through one static Notifier. That Notifier is created on the first addObserver and
 * shared by every instance. The class keeps a weak reference to a cache manager and picks and
 * creates a download directory, preferring external storage.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import observable.Notifier;
import app.info.AppInfo;
import app.util.CacheManager;
import app.util.Logger;

import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.permissions.model.PermissionModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observer;

/**
 * 维护Application 单例对象
 * 提供获取单例方法
 */

public class ApplicationManager {


    /**
     * Static, so registered observers survive a rebuild of the weakly held singleton; stays null
     * until the first addObserver call.
     */
    public static Notifier observable;
    public static WeakReference<ApplicationManager> instance = null;
    //    缓存管理
    public WeakReference<CacheManager> cacheManagerRef = null;

    /**
     * On Android N and later, replaces the process VM policy with one built without enabling any
     * checks.
     */
    public ApplicationManager() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }


    /**
     * Creates a new manager when none exists yet or when garbage collection has cleared the weak
     * reference.
     */
    public static synchronized ApplicationManager getInstance() {
        if (instance == null || instance.get() == null) {
            synchronized (ApplicationManager.class) {
                if (instance == null || instance.get() == null) {
                    instance = new WeakReference<>(new ApplicationManager());
                }
            }
        }
        return instance.get();
    }


    //  设置缓存管理
    public void setCacheManager(CacheManager cacheManager) {

        // Replaces the stored reference only when none is held or the held object was collected;
        // while a cache manager is alive, the argument is ignored.
        if (cacheManagerRef == null || cacheManagerRef.get() == null) {
            cacheManagerRef = new WeakReference<CacheManager>(cacheManager);
        }
    }

    /**
     * Does nothing until an observer has been added, because the notifier does not exist before
     * then.
     */
    public void notifyObservers(Object message) {
        if (null != ApplicationManager.observable) {
            ApplicationManager.observable.publish(message);
        }
    }

    public void addObserver(Observer observer) {

        if (ApplicationManager.observable == null) {
            ApplicationManager.observable = new Notifier();
        }

        // A null observer still causes the notifier to be created above, but it is not registered.
        if (null != observer) {
            ApplicationManager.observable.addObserver(observer);
        }

    }

    public void removeObserver(Observer observer) {

        if (null != ApplicationManager.observable) {
            ApplicationManager.observable.deleteObserver(observer);
        }

    }


    /**
     * 获取文件路径：
     * 有读写权限且 SD 卡已挂载时使用 SD 卡路径
     * 否则使用 Data 路径
     */
    public String getDownloadPath() {
        String[] permisstions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionModel[] models = {
                new PermissionModel(permisstions[0], "", 100),
                new PermissionModel(permisstions[1], "", 102)
        };

        String downloadPath;
        Context context = WZApplication.getInstance().getApplicationContext();

        // The external path is chosen only when hasPermissions reports true for these storage
        // models and the external storage state is mounted.
        boolean hasPermission = AppInfo.getInstance().hasPermissions(context, models);

        if (hasPermission && Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {


            // Example: for package p the directory is external root/p/Cache/Download. mkdirs also
            // creates missing parents, and its boolean result is ignored.
            File dic = new File(Environment.getExternalStorageDirectory().
                    getAbsoluteFile() + File.separator
                    + context.getPackageName() + File.separator + "Cache" + File.separator + "Download" + File.separator);
            if (!dic.exists()) {
                dic.mkdirs();
            }
            downloadPath = dic.getAbsolutePath();

        } else {
            // Fallback is the app-private files directory plus Download. getAbsolutePath returns
            // it without the trailing separator.
            File dicInner = new File(context.
                    getFilesDir().getAbsolutePath() + File.separator
                    + "Download" + File.separator);

            if (!dicInner.exists()) {
                dicInner.mkdirs();
            }

            downloadPath = dicInner.getAbsolutePath();
        }
        Logger.log("ApplicationManager", "downloadPath:" + downloadPath);
        return downloadPath;
    }
}
