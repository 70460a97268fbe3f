/*
 * Runs an APK update download as an Android service: a bound client calls
 * DownloadBinder.startDownload, or onStartCommand starts it at once when the intent asks for a
 * Wi-Fi auto download. ApkDownloadTask reports to internalListener, which refreshes notification
 * id 1, keeps UpdateManager's ready flag in step, clears downloadTask on every outcome except
 * progress, and forwards each event to the optional external listener. On success it either
 * installs the APK or calls applyDownloadState for a Wi-Fi auto download. All notifications go
 * through one lazily created manager and its channel.
 */
package com.ixlerel.weather.splash.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.download.ApkDownloadTask;
import app.download.DownloadListener;
import app.splash.UpdateManager;
import app.util.Logger;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.download.service.CustomPushReceiver;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Non-null only while a download is running; startDownload checks it to refuse a second task,
     * and cancelDownload checks it to choose between cancelling the task and deleting a leftover
     * file.
     */
    private ApkDownloadTask downloadTask;
    /**
     * Set by onStartCommand from the intent or by startDownload; cancelDownload derives the file
     * name from it.
     */
    private String downloadUrl;
    private NotificationManager notificationManager;
    private DownloadListener externalListener;
    /**
     * Read from the isWifiAuto extra; decides whether onStartCommand starts the download itself
     * and whether onSuccess calls applyDownloadState instead of installApk.
     */
    private boolean wifiAutoDownload;
    private NotificationChannel notificationChannel;

    /**
     * Receives every ApkDownloadTask callback, updates the notification and UpdateManager, then
     * forwards the event to externalListener if one is set.
     */
    private DownloadListener internalListener = new DownloadListener() {
        @Override
        public void onProgress(int progress, long size) {
            // Reposts id 1 so the foreground notification from startDownload is replaced in place;
            // progress 37, for example, shows "37%" with a bar at 37 of 100.
            getNotificationManager().notify(1, buildNotification("正在下载...", progress));
            if(externalListener != null) {
                externalListener.onProgress(progress, size);
            }
        }

        @Override
        public void onPause() {
            // Clearing the task lets a later startDownload create a new one; unlike cancel and
            // error, pause leaves the foreground notification up.
            downloadTask = null;
            UpdateManager.getInstance().setReady(false);
            Logger.log("DownloadService","Download Paused");
            if(externalListener != null) {
                externalListener.onPause();
            }
        }

        @Override
        public void onCancel() {
            downloadTask = null;
            UpdateManager.getInstance().setReady(false);
            stopForeground(true);
            Logger.log("DownloadService","Download canceled");
            if(externalListener != null) {
                externalListener.onCancel();
            }
        }

        @Override
        public void onError() {
            downloadTask = null;
            UpdateManager.getInstance().setReady(false);
            stopForeground(true);
            // Posted after stopForeground so the failure notice stays visible; -1 fails the
            // progress > 0 check, so no bar or percent is shown.
            getNotificationManager().notify(1, buildNotification("下载失败", -1));
            Logger.log("DownloadService","Download failed");
            if(externalListener != null) {
                externalListener.onError();
            }
        }

        @Override
        public void onSuccess() {
            downloadTask = null;
            UpdateManager.getInstance().setReady(false);
            //下载成功时将前台服务通知关闭，并创建一个下载成功的通知
            stopForeground(true);
            // A Wi-Fi auto download is not installed here; only a user-started download goes
            // straight to installApk.
            if (wifiAutoDownload){
                UpdateManager.getInstance().applyDownloadState(true);
            }else {
                UpdateManager.getInstance().installApk(WZApplication.getInstance().getApplicationContext());
            }
            if(externalListener != null) {
                externalListener.onSuccess();
            }
            // Posted after stopForeground(true) removed the ongoing notification, so the
            // completion notice reuses id 1 but is no longer tied to the service.
            getNotificationManager().notify(1, buildNotification("下载完成", 100));
            Logger.log("DownloadService","Download Succeed");
        }
    };


    /**
     * Only one listener is kept; a new call replaces the previous one and null detaches it.
     */
    public void setExternalListener(DownloadListener downloadListener) {
        externalListener = downloadListener;
    }

    /**
     * The same instance is handed to every bound client by onBind; its methods act on the
     * enclosing service's fields.
     */
    public class DownloadBinder extends Binder {

        /**
         * Ignored while a task is running, so repeated calls do not start parallel downloads; the
         * ready flag raised here is cleared by each non-progress callback.
         */
        public void startDownload(String url) {
            if (downloadTask == null) {
                downloadUrl = url;
                downloadTask = new ApkDownloadTask(internalListener);
                UpdateManager.getInstance().setReady(true);
                downloadTask.execute(downloadUrl);
                // Foreground starts after execute, using the same notification id 1 that the
                // progress updates later replace; its channel is created first.
                getNotificationManager();
                startForeground(1, buildNotification("正在下载...", 0));
            }
        }

        public void cancelDownload() {
            // With a task running, cancellation goes through the task and onCancel does the
            // cleanup; with no task but a known URL, the file in the public Downloads directory is
            // deleted here instead.
            if(downloadTask != null) {
                downloadTask.cancel();
            } else {
                if(downloadUrl != null) {
                    //取消下载时删除文件,并关闭通知
                    String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                    String directory = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getPath();
                    File file = new File(directory + filename);
                    if(file.exists()) {
                        file.delete();
                    }
                    getNotificationManager().cancel(1);
                    stopForeground(true);
                }
            }
        }

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Builds the id 1 notification on the channel that getNotificationManager registers; tapping
     * it broadcasts to CustomPushReceiver with jump_url "update" and the current progress. With
     * request code 0 and FLAG_UPDATE_CURRENT, each rebuild updates the extras of the one pending
     * intent.
     */
    private Notification buildNotification(String content, int progress) {
        Intent intent = new Intent(DownloadService.this, CustomPushReceiver.class);
        intent.setAction("com.lelezhuan.action.notice.main");
        intent.putExtra("jump_url", "update");
        intent.putExtra("progress", progress);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.yiyeweather.notice");
        builder.setSmallIcon(getApplication().getApplicationInfo().icon);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(pi);
        builder.setContentTitle(content);
        if (progress > 0) {
            // 当progress大于0时才需显示下载进度
            builder.setContentText(progress + "%");
            builder.setProgress(100, progress, false);
        }
        return builder.build();
    }


    /**
     * Creates the manager on first use and, on Android 8.0 and later, registers the channel whose
     * id buildNotification uses; later calls return the cached manager.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //android 8.0 通知渠道，8.0以上不加则通知不显示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("com.yiyeweather.notice", "版本升级",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("版本升级通知栏进度");
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                // Lights, vibration and sound are all turned off, so frequent progress reposts
                // make no noise or vibration.
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return notificationManager;
   }

   /**
    * Created once with the service, so every client that binds gets the same binder.
    */
   private DownloadBinder binder = new DownloadBinder();

   public DownloadService() {

   }

   @Override
   public IBinder onBind(Intent intent) {
       return binder;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
       if (intent != null) {
           downloadUrl = intent.getStringExtra("downloadurl");
           wifiAutoDownload = intent.getBooleanExtra("isWifiAuto",false);
       }
       if(TextUtils.isEmpty(downloadUrl)) {
           internalListener.onError();
       } else if(wifiAutoDownload){
           binder.startDownload(downloadUrl);
       }
       return super.onStartCommand(intent, flags, startId);
   }
}
