/*
 * Shows an update dialog for the APK described by the "updata_info" extra and drives a
 * DownloadService through the binder it receives when bound. onCreate reads that description,
 * starts and binds the service, and may open an already installed target package. Each onResume
 * with needRefresh set runs prepareUpdate, which checks for a valid downloaded APK and rebuilds
 * the screen in initViews. The next button's Integer tag holds the state the click handler
 * dispatches on: 1 start download, 2 background download, 3 install, 4 open the target app, 5
 * compulsory download running. The download listener moves the button between these states.
 */
package com.ixlerel.weather.splash.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.AppContextHolder;
import app.weather.core.image.ImageLoader;
import app.lib.core.utils.PackageUtils;
import app.weather.core.util.ToastUtil;
import app.util.DeviceUtils;
import app.config.ApkUpdateApi;
import app.download.DownloadListener;
import app.info.AppInfo;
import app.splash.UpdateManager;
import app.user.session.UserSession;

import com.floodgate.prognosticate.variant.R;
import com.umeng.analytics.MobclickAgent;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.base.TopBaseActivity;
import com.ixlerel.weather.splash.bean.UpdataApkInfo;
import com.ixlerel.weather.splash.update.DownloadService;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import pl.droidsonroids.gif.GifImageView;

public class WzCheckVersionActivity extends TopBaseActivity {

    /**
     * Update description taken from the intent; onNewIntent replaces it, and onCreate finishes at
     * once when it is null.
     */
    public UpdataApkInfo apkInfo;

    public TextView nextButton;
    public TextView tipsContent;
    public ProgressBar downloadProgress;

    public FrameLayout jumpTopLayout;
    public ImageView updateTopLayout;
    public LinearLayout userIdLayout;
    public LinearLayout userIdLayout2;
    public LinearLayout iconUpdateLayout;
    public GifImageView animUpdateButton;
    /**
     * Starts true for every new instance, so the automatic launch of the target app in onCreate
     * runs at most once per instance.
     */
    public boolean firstLaunch = true;

    public DownloadService downloadService;
    public DownloadService.DownloadBinder serviceBinder;
    /**
     * Holds the result of bindService; onDestroy unbinds only when it is true, because Android
     * throws IllegalArgumentException when unbinding a connection that was never registered.
     */
    public boolean serviceBound = false;
    /**
     * When true, the next onResume calls prepareUpdate, which clears it. Download success and the
     * install and jump taps set it again, so coming back from the installer or another app
     * re-checks the download and redraws.
     */
    public boolean needRefresh = true;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service gets this screen's listener, which receives the progress; the download
            // starts from the "立即升级" button (tag 1).
            serviceBinder = (DownloadService.DownloadBinder) service;
            downloadService = serviceBinder.getService();
            downloadService.setExternalListener(downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(int percent, long total) {
            // Only the percent reaches the bar; the total size is not used.
            setProgress(percent, total);
        }

        @Override
        public void onSuccess() {
            if (nextButton != null) {
                nextButton.setText(getResources().getString(R.string.download_success));
            }
            // Forces the bar to full on success, whatever the last reported percent was.
            setProgress(100, 0L);


            // Makes the next onResume run prepareUpdate again, so the views are rebuilt from the
            // download state recorded then.
            needRefresh = true;
            if (nextButton != null) {
                // The download_success text set above is replaced at once by this install label;
                // tag 3 sends the next tap to installApk.
                nextButton.setText("立即安装");
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setClickable(true);
                nextButton.setTag(3);// 安装
            }
            // Report codes as used in this class: "2" when a download is started, "3" when it
            // finishes, "5" when it fails.
            ApkUpdateApi.report("3");
        }

        @Override
        public void onError() {
            //下载失败，停止后台服务
            Intent stopIntent = new Intent(WzCheckVersionActivity.this, DownloadService.class);
            // The stopped service no longer downloads, and showUpgradeButton puts the button back
            // on tag 1 so the user can start again.
            stopService(stopIntent);
            showUpgradeButton();
            ApkUpdateApi.report("5");
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * 设置下载进度
     */
    public final void setProgress(int progress, long total) {
        // Any RuntimeException from the bar is swallowed, so a progress update that fails leaves
        // the bar as it was instead of ending the activity.
        try {
            if (downloadProgress != null) {
                downloadProgress.setProgress(progress);
            }
        } catch (RuntimeException e) {

        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_activity_ver_update);

        // With no description there is nothing to show, so the activity closes before registering
        // with EventBus or touching the service.
        apkInfo = (UpdataApkInfo) getIntent().getSerializableExtra("updata_info");
        if (apkInfo == null) {
            finish();
            return;
        }

        // Registration lets loginSuccess receive the "user_login_success" event; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Gives the dialog-style window the full screen width and a height that wraps its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setupWindow();
        iconUpdateLayout = findViewById(R.id.icon_update_layout);
        nextButton = findViewById(R.id.btn_next);
        animUpdateButton = findViewById(R.id.btn_anim_update);
        tipsContent = findViewById(R.id.tv_tips_content);
        downloadProgress = findViewById(R.id.download_progress);
        updateTopLayout = findViewById(R.id.update_top_layout);
        jumpTopLayout = findViewById(R.id.jump_top_layout);
        userIdLayout = findViewById(R.id.userid_layout);
        userIdLayout2 = findViewById(R.id.userid_layout2);
        // A tap outside the window does not close the dialog; only the close button or back, when
        // allowed, does.
        setFinishOnTouchOutside(false);
        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "show_version_update_dialog");
        try {
            // Started before binding so the download service can outlive this screen.
            Intent intent = new Intent(this,DownloadService.class);
            // With the URL, onStartCommand does not take the start for a failed download.
            intent.putExtra("downloadurl", apkInfo.getDown_url());
            startService(intent);
            // The binder arrives later in onServiceConnected, so serviceBinder can still be null
            // at the first tap; tag 1 then finishes the activity instead of downloading.
            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True only when a target package name is given, differs from this app's own package and
        // is installed; for example, a target equal to this app's package leaves it false.
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(apkInfo.getTo_package_name())) {
            if (!apkInfo.getTo_package_name().equals(DeviceUtils.getPackageName())) {
                isInstalled = PackageUtils.isInstalled(AppContextHolder.getContext().getApplicationContext(), apkInfo.getTo_package_name(), false);
            }
        }

        // This launch happens before onResume builds the views; initViews repeats the same
        // installed check for its own layout.
        if (firstLaunch) {
            firstLaunch = false;
            if (isInstalled) {
                PackageUtils.launchApp(this, apkInfo.getTo_package_name(),false);
            }
        }


        TextView problemTv =  findViewById(R.id.update_server);
        problemTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apkInfo != null && apkInfo.getKefu_service() != null) {
                    apkInfo.getKefu_service().getService_id();

                }
            }
        });


    }

    /**
     * Only swaps the description; the screen is rebuilt from it only if needRefresh is true at the
     * next onResume.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        apkInfo = (UpdataApkInfo) intent.getSerializableExtra("updata_info");
    }

    /**
     * Used after a failed download: hides the bar, shows the animated button again and restores
     * tag 1 so a tap restarts the download.
     */
    public final void showUpgradeButton() {
        animUpdateButton.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(100);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setClickable(true);
        nextButton.setText("立即升级");
        nextButton.setTag(1);
    }

    /**
     * A compulsory update gets tag 5 so the user cannot leave; otherwise tag 2 lets the user close
     * the dialog while the started service keeps downloading.
     */
    public final void showDownloadingState() {
        if (nextButton == null) {
            return;
        }
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);
        animUpdateButton.setVisibility(View.GONE);
        if (apkInfo != null && 1 == apkInfo.getCompel_update()) {
            nextButton.setText("正在下载");
            nextButton.setTag(5);
        } else {
            nextButton.setText("后台下载");
            nextButton.setTag(2);
        }
    }


    /**
     * Builds the screen from apkInfo: wires the click handler, chooses between the jump layout for
     * an installed target app and the update layout, reflects a download already under way and
     * shows the old and new app names when a rename applies.
     */
    public final void initViews() {
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(apkInfo.getTo_package_name())) {
            if (!apkInfo.getTo_package_name().equals(DeviceUtils.getPackageName())) {
                isInstalled = PackageUtils.isInstalled(AppContextHolder.getContext().getApplicationContext(), apkInfo.getTo_package_name(), false);
            }
        }

        // The anonymous listener needs an effectively final copy of the installed flag.
        final boolean finalIsInstalled = isInstalled;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    // Closing cancels any running download through the binder, when connected,
                    // before finishing.
                    case R.id.btn_close:
                        // 关闭Dialog
                        if (serviceBinder != null) {
                            serviceBinder.cancelDownload();
                        }
                        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "click_version_check_cancel");
                        finish();
                        break;
                    case R.id.btn_next:
                        MobclickAgent.onEvent(AppContextHolder.getContext().getApplicationContext(), "click_version_check_update");
                        if (apkInfo == null || TextUtils.isEmpty(apkInfo.getDown_url())) {
                            return;
                        }
                        // Order of precedence on a tap: open an installed target app, then install
                        // an APK already on disk, then act on the button's tag.
                        if (finalIsInstalled && !TextUtils.isEmpty(apkInfo.getTo_package_name())) {
                            PackageUtils.launchApp(WzCheckVersionActivity.this, apkInfo.getTo_package_name(), true);
                            return;
                        }
                        // This flag is set in prepareUpdate from UpdateManager.isApkValid before
                        // initViews runs.
                        if (apkInfo.isAlreadyDownload()) {
                            UpdateManager.getInstance().installApk(WZApplication.getInstance().getApplicationContext());
                            return;
                        }
                        if (nextButton.getTag() != null) {
                            int value = (Integer) nextButton.getTag();
                            if (1 == value) {
                                if (serviceBinder != null) {
                                    serviceBinder.startDownload(apkInfo.getDown_url());
                                    showDownloadingState();
                                    ApkUpdateApi.report("2");
                                } else {
                                    finish();
                                }
                                return;
                            }
                            // For a compulsory update the user is told to wait; otherwise the
                            // dialog closes and the started service carries on.
                            if (2 == value) {
                                if (apkInfo != null && 1 == apkInfo.getCompel_update()) {
                                    ToastUtil.show("请等待下载完成后安装");
                                    return;
                                }
                                finish();
                                return;
                            }
                            // If installApk returns false, the button goes back to tag 1 and a
                            // fresh download starts at once; showDownloadingState then replaces
                            // the label just set.
                            if (3 == value) {
                                needRefresh = true;
                                boolean isInstalled = UpdateManager.getInstance().installApk(WzCheckVersionActivity.this);
                                if (!isInstalled) {
                                    if (apkInfo != null) {
                                        nextButton.setTag(1);
                                        nextButton.setText("立即升级");
                                        if (serviceBinder != null) {
                                            serviceBinder.startDownload(apkInfo.getDown_url());
                                            showDownloadingState();
                                            ApkUpdateApi.report("2");
                                        } else {
                                            finish();
                                        }
                                    }
                                }
                                return;
                            }
                            if (4 == value) {
                                needRefresh = true;
                                if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getTo_package_name())) {
                                    PackageUtils.launchApp(WzCheckVersionActivity.this, apkInfo.getTo_package_name(),true);
                                }
                                return;
                            }
                        }
                        break;
                    case R.id.userid_copy:
                    case R.id.userid_copy2:
                        // The toast only appears when copying the user id to the clipboard
                        // succeeds.
                        if (DeviceUtils.copyToClipboard(WzCheckVersionActivity.this, UserSession.getInstance().getUserId())) {
                            ToastUtil.show("复制成功");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Tag 1 is the default; the jump layout and a running download below can replace it. An
        // APK already downloaded only changes the label.
        nextButton.setTag(1);
        if (apkInfo.isAlreadyDownload()) {
            nextButton.setText("免下载安装");
        } else {
            nextButton.setText("立即升级");
        }

        findViewById(R.id.btn_close).setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);

        findViewById(R.id.userid_copy).setOnClickListener(onClickListener);
        findViewById(R.id.userid_copy2).setOnClickListener(onClickListener);
        TextView titleTxt = findViewById(R.id.userid_tv);
        TextView titleTxt2 = findViewById(R.id.userid_tv2);
        // An empty user id shows a placeholder until loginSuccess fills in both labels.
        if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            titleTxt.setText("获取中");
            titleTxt2.setText("获取中");
        } else {
            titleTxt.setText(String.format("用户ID：%s", UserSession.getInstance().getUserId()));
            titleTxt2.setText(String.format("用户ID：%s", UserSession.getInstance().getUserId()));
        }

        // Lets a long update log scroll inside its TextView.
        tipsContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (apkInfo == null) {
            return;
        }
        // Falls back to the upload_tips resource when the server sends no update log.
        String tips = TextUtils.isEmpty(apkInfo.getUpdate_log()) ? getResources().getString(R.string.upload_tips) : apkInfo.getUpdate_log();
        tipsContent.setText(tips);

        // Jump layout: the close button is hidden and tag 4 makes the button open the target app,
        // with optional server-supplied button and tip texts.
        if (isInstalled && !TextUtils.isEmpty(apkInfo.getTo_package_name())) {
            TextView buildTitle = findViewById(R.id.build_title);
            buildTitle.setText("温馨提示");
            downloadProgress.setVisibility(View.VISIBLE);
            animUpdateButton.setVisibility(View.GONE);
            nextButton.setTag(4);
            nextButton.setText(TextUtils.isEmpty(apkInfo.getTips_but_txt()) ? "点击跳转" : apkInfo.getTips_but_txt()   );
            if (!TextUtils.isEmpty(apkInfo.getTips_txt())) {
                tipsContent.setText(apkInfo.getTips_txt());
            }
            findViewById(R.id.btn_close).setVisibility(View.GONE);
            updateTopLayout.setVisibility(View.GONE);
            jumpTopLayout.setVisibility(View.VISIBLE);

            userIdLayout.setVisibility(View.VISIBLE);
            userIdLayout2.setVisibility(View.GONE);
        } else {
            updateTopLayout.setVisibility(View.VISIBLE);
            jumpTopLayout.setVisibility(View.GONE);
            userIdLayout.setVisibility(View.GONE);
            userIdLayout2.setVisibility(View.VISIBLE);
            animUpdateButton.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            TextView buildTitle = findViewById(R.id.build_title);
            buildTitle.setText("版本更新：V" + apkInfo.getVersion());
            // compel_update equal to 1 hides the close button; onBackPressed also ignores back in
            // that case.
            if (1 == apkInfo.getCompel_update()) {
                findViewById(R.id.btn_close).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
            }
        }
        // When UpdateManager reports ready, the button switches to its downloading state,
        // replacing the tag chosen above.
        if (UpdateManager.getInstance().getReady()) {
            showDownloadingState();
        }

        // The string "1" turns on the block that shows this app's name beside the target name and
        // icon.
        if ("1".equals(apkInfo.getIs_majiabao())) {
            iconUpdateLayout.setVisibility(View.VISIBLE);
            TextView oldName = findViewById(R.id.old_name);
            TextView newName = findViewById(R.id.new_name);
            oldName.setText(AppInfo.getInstance().getAppName());
            newName.setText(apkInfo.getTo_name());
            if (!TextUtils.isEmpty(apkInfo.getTo_icon())) {
                ImageView newIcon = findViewById(R.id.new_icon);
                // The launcher icon serves both as placeholder and as the fallback if the image
                // fails to load.
                ImageLoader.getInstance().loadImage(this, newIcon, apkInfo.getTo_icon(), R.drawable.ic_launcher, R.drawable.ic_launcher);
            }
        } else {
            iconUpdateLayout.setVisibility(View.GONE);
        }
    }

    @Override public void onBackPressed() {
        // Back is ignored during a compulsory update, so only a button action can leave the
        // dialog.
        if (apkInfo != null && 1 == apkInfo.getCompel_update()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called through EventBus on login; the boolean is not used, and both user id labels are
     * refreshed.
     */
    @Subscriber(tag = "user_login_success") private void loginSuccess(boolean bool) {
        TextView titleTxt = findViewById(R.id.userid_tv);
        TextView titleTxt2 = findViewById(R.id.userid_tv2);
        titleTxt.setText(String.format("用户ID：%s", UserSession.getInstance().getUserId()));
        titleTxt2.setText(String.format("用户ID：%s", UserSession.getInstance().getUserId()));
    }


    /**
     * Clears needRefresh first, so later resumes skip the rebuild until a download success,
     * install or jump sets it again.
     */
    private void prepareUpdate() {
        needRefresh = false;
        if (apkInfo == null) {
            ToastUtil.show("参数错误");
            finish();
            return;
        }
        // The downloaded APK is checked against the offered version, and the result is stored on
        // apkInfo for initViews and the click handler.
        boolean isAlreadyDownLoad = UpdateManager.getInstance().isApkValid(apkInfo.getVersion());
        apkInfo.setAlreadyDownload(isAlreadyDownLoad);
        initViews();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // needRefresh starts true, so the first onResume after onCreate is what first fills in the
        // views.
        if (needRefresh) {
            prepareUpdate();
        }
    }
}
