/*
 * Decides how to present an app update and installs the downloaded package. checkUpdate stores the
 * server info and, by the forced flag, the hasApk flag and the wifi auto-download flag, either
 * starts DownloadService or validates the local package and opens WzCheckVersionActivity.
 * isApkValid, deleteDownloadedApk and installApk all use the same file: apkFileName under an "Apk"
 * folder in the download path. applyDownloadState and startDownload read the shared updateInfo, so
 * checkUpdate with non-null info must run first.
 */
package app.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.AppContextHolder;
import app.core.ActivityTracker;
import app.core.ApplicationManager;
import app.user.session.UserSession;
import app.util.DeviceUtils;
import app.weather.core.util.ToastUtil;

import com.ixlerel.weather.splash.activity.WzCheckVersionActivity;
import com.ixlerel.weather.splash.bean.UpdataApkInfo;
import com.ixlerel.weather.splash.update.DownloadService;

import java.io.File;

/**
 * 应用更新管理器
 * 负责应用更新的检查、下载和安装功能
 */
public class UpdateManager {
    
    public static UpdateManager instance;
    /**
     * Only set and returned through setReady and getReady; nothing here reads it.
     */
    public boolean ready;
    public UpdataApkInfo updateInfo;
    public String apkFileName = "wangzhuan.apk";
    
    public boolean updateAvailable = false;
    
    /**
     * 获取单例实例
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }
    
    /**
     * 检查APK是否有效
     * @param version 版本号
     * @return boolean APK是否有效
     */
    public boolean isApkValid(String version) {
        boolean result = false;
        String path = ApplicationManager.getInstance().getDownloadPath() + File.separator
                + "Apk" + File.separator;
        File file = new File(path, apkFileName);
        if (file.exists() && file.isFile()) {
            String filePath = file.getAbsolutePath();
            try {
                PackageManager manager = AppContextHolder.getContext().getPackageManager();
                PackageInfo info = manager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                String packageName = info.packageName;
                String versionName = info.versionName;
                int versionCode = info.versionCode;
                // With the same package and a matching version name, the file is valid only if its
                // version code is newer than the saved one. Example: saved code 5 and file code 6
                // gives true; file code 5 deletes the file. A mismatched version name deletes the
                // file. Another package with a matching name is accepted as is.
                if (AppContextHolder.getContext().getPackageName().equals(packageName) && version.equals(versionName)) {
                    // 如果apk 的包名 和正在运行的应用的包名相同
                    int localVersionCode = DeviceUtils.getSavedVersionCode();
                    // A saved code of -1 also deletes the file, so a file is kept only when a
                    // stored code exists and is lower.
                    if (localVersionCode == -1 || versionCode <= localVersionCode) {
                        deleteDownloadedApk();
                    } else {
                        result = true;
                    }
                } else if (!version.equals(versionName)) {
                    // 如果apk的版本 和 后台配置的不符合，删除该apk
                    deleteDownloadedApk();
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * 检查更新
     * @param info 更新信息
     * @param hasApk 是否已有APK
     */
    public synchronized void checkUpdate(UpdataApkInfo info, boolean hasApk) {
        // Cleared first, so a null info leaves updateAvailable false and the previous updateInfo
        // untouched.
        this.updateAvailable = false;
        if (null == info) {
            return;
        }
        this.updateInfo = info;
        
        this.updateAvailable = true;
        // Forced updates and hasApk both validate the local file directly. Example: compel 0 with
        // wifi_auto_down 1 on mobile data falls to the last branch and shows the activity without
        // downloading.
        if (1 == info.getCompel_update()) {
            // 强制升级
            applyDownloadState(isApkValid(info.getVersion()));
        } else if (hasApk) {
            // 已有apk
            applyDownloadState(isApkValid(info.getVersion()));
        } else if (1 == info.getWifi_auto_down()
                && DeviceUtils.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            startDownload();
        } else {
            applyDownloadState(isApkValid(info.getVersion()));
        }
    }
    
    /**
     * 启动下载
     */
    public final void startDownload() {
        // A valid file already on disk skips the download and shows the activity marked as
        // downloaded.
        if (isApkValid(this.updateInfo.getVersion())) {
            applyDownloadState(true);
        } else {
            try {
                Intent intent = new Intent(AppContextHolder.getContext(), DownloadService.class);
                intent.putExtra("downloadurl", this.updateInfo.getDown_url());
                intent.putExtra("isWifiAuto", true);
                AppContextHolder.getContext().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 处理下载状态
     * @param alreadyDownload 是否已下载
     */
    public synchronized void applyDownloadState(boolean alreadyDownload) {
        updateInfo.setAlreadyDownload(alreadyDownload);
        showUpdateActivity(updateInfo);
    }
    
    /**
     * 显示更新活动
     * @param data 更新信息
     */
    public synchronized void showUpdateActivity(UpdataApkInfo data) {
        if (null != data) {
            // Launching is skipped when the version activity is already on top, so it is never
            // stacked twice.
            if (null == ActivityTracker.getInstance().getTopActivity()
                    || (!(ActivityTracker.getInstance().getTopActivity() instanceof WzCheckVersionActivity))) {
                Intent i = new Intent(AppContextHolder.getContext(), WzCheckVersionActivity.class);
                i.putExtra("updata_info", data);
                // NEW_TASK lets the launch work from a context that is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContextHolder.getContext().startActivity(i);
            }
        }
    }
    
    /**
     * 删除已下载的APK
     */
    public void deleteDownloadedApk() {
        File file = new File(ApplicationManager.getInstance().getDownloadPath() + File.separator + "Apk", apkFileName);
        if(file.exists()){
            file.delete();
        }
    }

    //------------------------通过Apk的路径，安装-----------
    /**
     * 获取文件的MIME类型
     * @param file 文件
     * @return String MIME类型
     */
    public String getMimeType(File file){
        String fileName = file.getName();
        // Takes the text after the last dot, lowercased; "wangzhuan.apk" gives "apk". A name with
        // no dot yields the whole name, since lastIndexOf returns -1.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

        //在MimeTypeMap中找到对应的type
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return type;
    }

    /**
     * 打开apk文件，实现安装
     * @Param file apk路径文件
     */
    public boolean openApkFile(File file, Context context){
        if(file==null) return false;
        Intent intent = null;
        try {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From Android 7.0 file Uris cannot be exposed to other apps, so a FileProvider
            // content Uri with a read grant is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // authority必须与在AndroidManifest.xml里面配置的provider一致
                Uri uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

        // If no activity can take the intent, a toast is shown and the method falls through to
        // return false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
                ToastUtil.show("没有找到打开此类文件的程序");
            } catch (RuntimeException ee) {
                ee.printStackTrace();
                return false;
            } catch (Exception ee) {
                ee.printStackTrace();
                return false;
            }
        }

        return false;
    }


    //-------------------------------------------------------------------------
    
    /**
     * 安装APK
     * @param context 上下文
     * @return boolean 是否安装成功
     */
    public boolean installApk(Context context) {
        boolean isInstall = true;
        if (context == null) {
            return false;
        }
        // The file is opened without revalidating its version; only its existence is checked.
        String path = ApplicationManager.getInstance().getDownloadPath() + File.separator
                + "Apk" + File.separator;
        File file = new File(path, apkFileName);

        //---------------安装
        if (file.exists()) {
            isInstall = openApkFile(file, context);
        } else {
            UserSession.getInstance().reportLog("安装apk不存在", null);
            isInstall = false;
            ToastUtil.show("安装包不存在，请退出后重试");
        }

        return isInstall;
    }
    
    /**
     * 获取准备状态
     * @return boolean 是否准备好
     */
    public boolean getReady() {
        return ready;
    }
    
    /**
     * 设置准备状态
     * @param ready 是否准备好
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
