/*
 * Splash screen that gates startup on privacy consent and a one-time runtime permission request,
 * then initializes analytics and SDKs and starts a login check through HomePresenter. Two
 * independent steps must both finish before MainActivity opens: the permission step sets
 * permissionFinished, and the presenter's navToHome or navToLogin callback sets loginFinished.
 * Each step calls jumpToMainIfReady, which navigates only once both flags are true, so the two can
 * finish in either order. SDK initialization itself triggers the login check via startLoading, so
 * the login flag can only be set after initUmengAndSdk has run.
 */
package com.ixlerel.weather.splash.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;

import app.AppContext;
import ui.callback.ResultCallback;
import net.rentarex.CommonParams;
import app.permission.RxPermissionManager;
import app.splash.AppConfigManager;
import app.home.HomePresenter;
import app.home.HomeView;
import app.config.ApkUpdateApi;
import app.config.StatisticsUploader;
import app.weather.privacy.PrivacyDialog;
import app.weather.privacy.PrivacyDialog.PrivacyDialogListener;
import app.user.session.UserSession;
import app.util.DeviceUtils;
import app.util.Logger;
import app.util.Prefs;
import app.sdk.core.api.init.SdkInitializer;

import com.floodgate.prognosticate.variant.R;
import com.kk.securityhttp.domain.GoagalInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.location.PositionHelp;

public class SplashActivity extends AppCompatActivity implements HomeView {

    public boolean loginFinished = false;
    public boolean permissionFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the app already has a task and this is a plain launcher start, finishing here
        // avoids stacking a second splash on top of the existing task.
        if (!isTaskRoot() && intent != null) {
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // From API 21, the layout is drawn full screen behind hidden navigation in sticky
        // immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(attributes);
        }
        setContentView(R.layout.activity_splash);

        TextView textView = findViewById(R.id.ver_tv);
        String versionName = DeviceUtils.getVersionName();
        textView.setText(String.format("v%s", versionName));

        // On first launch the dialog cannot be dismissed; cancelling exits the process, and
        // confirming stores consent before continuing, so the dialog is not shown again.
        if (!Prefs.getInstance().getBoolean("agree_privacy_service", false)) {
            PrivacyDialog.create(this).setDialogCancelable(false).setTouchOutsideCancelable(false).setListener(new PrivacyDialogListener() {
                @Override
                public void onCancel() {
                    System.exit(0);
                }

                @Override
                public void onConfirm() {
                    Prefs.getInstance().putBoolean("agree_privacy_service", true);
                    checkPermissions();
                }
            }).show();
        } else {
            checkPermissions();
        }

    }

    public final void checkPermissions() {
        // Below API 23 runtime permissions do not exist, so the permission step completes
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initUmengAndSdk();
            permissionFinished = true;
            jumpToMainIfReady();
            return;
        }

        if (RxPermissionManager.getInstance(SplashActivity.this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) && RxPermissionManager.getInstance(SplashActivity.this).isGranted(Manifest.permission.READ_PHONE_STATE)) {
            initUmengAndSdk();
            permissionFinished = true;
            jumpToMainIfReady();
        } else {
            // The system dialog is requested only once ever: the flag is stored right after
            // asking, so later launches without the permissions skip straight to initialization.
            if (!Prefs.getInstance().getBoolean("request_permissions", false)) {
                // The tips layout stays visible while the system permission dialog is up; the
                // outcome arrives in onRequestPermissionsResult.
                this.findViewById(R.id.tips_ly).setVisibility(View.VISIBLE);
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 42);
                Prefs.getInstance().putBoolean("request_permissions", true);
            } else {
                initUmengAndSdk();
                permissionFinished = true;
                jumpToMainIfReady();
            }
        }
    }

    public final void initUmengAndSdk() {
        // 初始化基础SDK
        GoagalInfo.get().init(getApplicationContext());
        // The uuid is read into the static field only after init, which must run first.
        WZApplication.mUuid = GoagalInfo.get().uuid;

        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY",
                "app_server", UMConfigure.DEVICE_TYPE_PHONE, null);
        // On API 29+ with no stored OAID, loading waits for the asynchronous OAID fetch; the
        // callback starts loading whether or not an OAID came back, keeping an empty value out of
        // the session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TextUtils.isEmpty(UserSession.getInstance().getOaid())) {
            UMConfigure.getOaid(getApplicationContext(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaid) {
                    if (!TextUtils.isEmpty(oaid)) {
                        UserSession.getInstance().setOaid(oaid);
                    }
                    startLoading();
                }
            });
        } else {
            startLoading();
        }

    }

    /**
     * Order matters: the SDK is initialized with fresh params, start logs are reported, config is
     * loaded, and only then does the presenter check login, answering through navToHome or
     * navToLogin.
     */
    public final void startLoading() {
        // 初始化SDK接口
        CommonParams params = new CommonParams();
        SdkInitializer.init(params);

        // 启动数据加载前上报启动相关日志
        recordAppStart();

        //获取动态配置
        AppConfigManager.getInstance().loadConfig();

        //检测登录状态
        if (splashPresenter == null) {
            splashPresenter = new HomePresenter();
        }
        splashPresenter.attachView(this);
        splashPresenter.navigateByLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public HomePresenter splashPresenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (splashPresenter != null) {
            splashPresenter.detachView();
        }
        getWindow().setBackgroundDrawable(null);
    }

    public final void jumpToMainIfReady() {
        Logger.log("SplashActivity", "jumpToMainActivity-->loginFinish:" + loginFinished + ",permissionFinish:" + permissionFinished);
        if (loginFinished && permissionFinished) {
            // Both flags are cleared before starting MainActivity so a repeated call cannot open
            // it twice.
            loginFinished = false;
            permissionFinished = false;
            Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
            intent.putExtra("intent", "navigation");
            intent.putExtra("index", "0");
            // Forwards any deep link from the launch intent; the extra is null when the launch
            // carried none.
            intent.putExtra("jump_url", getIntent().getStringExtra("jump_url"));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // Location entries start a location fetch without checking the grant result, while
                // the phone-state entry uploads statistics only when granted but always
                // initializes the SDKs.
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]) ||
                        Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    Logger.log("SplashActivity", "已完成位置权限申请,开始获取位置信息");
                    PositionHelp positionHelp = new PositionHelp();
                    positionHelp.assetsLocation(getApplicationContext(), null);
                } else if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    if (grantResults[i] == PermissionChecker.PERMISSION_GRANTED) {
                        //发送统计信息
                        StatisticsUploader.uploadStatistics();
                    }
                    initUmengAndSdk();
                }
            }
            // The permission step counts as finished once any result arrives, regardless of what
            // was granted.
            permissionFinished = true;
            jumpToMainIfReady();
        }
    }

    public final void recordAppStart() {
        // 收集用户首次启动日志
        if (Prefs.getInstance().getInt("sp_first_start", 0) == 0) {
            UserSession.getInstance().reportNetLog(10009, null, "activation", new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    Prefs.getInstance().putInt("sp_first_start", 100);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

            });
        }
        int preVersion = Prefs.getInstance().getInt("pre_ver_code", 0);
        // A stored version of 0 means none was recorded yet; for example, stored 5 and current 6
        // reports "4", while stored 0 reports only when app_config holds "start".
        if (preVersion > 0 && preVersion < DeviceUtils.getVersionCode()) {
            ApkUpdateApi.report("4");
        } else if (preVersion == 0 && "start".equals(Prefs.getInstance().getString("app_config", null))) {
            ApkUpdateApi.report("4");
        }
        // Saving the current version code means the upgrade is reported once per version change.
        Prefs.getInstance().putInt("pre_ver_code", DeviceUtils.getVersionCode());
    }

    @Override
    public void navToHome() {
        loginFinished = true;
        jumpToMainIfReady();
    }

    @Override
    public void navToLogin(int errorCode) {
        // Any code other than 1702 logs the user out and still lets navigation proceed; for 1702
        // the config manager is released and loginFinished stays false, so this call does not
        // navigate.
        if(errorCode != 1702){
            UserSession.getInstance().logout();
            loginFinished = true;
            jumpToMainIfReady();
        }else{
            AppConfigManager.getInstance().release();
        }
    }
}
