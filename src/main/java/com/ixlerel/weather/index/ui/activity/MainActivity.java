/*
 * Runs the app's main tabbed screen. onCreate first stops devices that look like emulators, then
 * registers as an observer, attaches an AppConfigPresenter, loads the app configuration and makes
 * sure a user is logged in. Once a configuration with a menu list is available, setupTabs builds
 * the pager fragments from WeatherPageManager and wires the bottom MainTabItem to the pager, the
 * status bar style and tab refreshes. Configuration failures show a dialog that cannot be
 * cancelled, and dismissing it requests the configuration again. Back presses return to the first
 * tab before a second press within two seconds leaves.
 */
package com.ixlerel.weather.index.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.rentarex.CommonParams;
import app.AppContext;
import observable.Notifier;
import app.city.index.DayForecastFragment;
import app.weather.core.config.RequestSettings;
import app.weather.adapter.WeatherPagerAdapter;
import app.weather.contract.AppConfigView;
import app.weather.presenter.AppConfigPresenter;
import weather.index.home.IndexFragment;
import app.weather.pager.WeatherPageManager;
import app.core.ApplicationManager;
import app.mine.view.MineFragment;
import app.router.Router;
import ui.callback.ResultCallback;
import app.splash.AppConfigManager;
import app.user.session.UserSession;
import app.weather.core.util.DeviceChecker;
import app.util.DeviceUtils;
import app.util.Logger;
import app.weather.core.util.StatusBarUtil;
import app.weather.core.util.ToastUtil;
import app.webview.client.WebBackController;
import app.weather.core.web.cookie.CookieSyncHelper;
import app.weather.core.widget.dialog.CommonDialog;
import app.weather.core.widget.dialog.TipDialogBuilder;
import app.weather.core.widget.dialog.ViewDialog;

import com.floodgate.prognosticate.variant.R;
import com.kk.securityhttp.domain.GoagalInfo;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.base.TopBaseActivity;
import com.ixlerel.weather.index.view.MainTabItem;
import com.ixlerel.weather.splash.bean.AppConfigBean;
import com.ixlerel.weather.splash.bean.PageBean;
import com.ixlerel.weather.splash.manager.AppManager;
import com.ixlerel.weather.view.layout.NoScrollViewPager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 主tab
 */
public class MainActivity extends TopBaseActivity implements Observer, AppConfigView {
    public MainTabItem tabItem;
    public NoScrollViewPager viewPager;
    public WeatherPagerAdapter pagerAdapter;
    /**
     * Stays null until setupTabs runs; applyStatusBarStyle and refreshFragmentAt check it before
     * use.
     */
    public List<Fragment> fragments = null;
    public ViewDialog dialog;
    public AppConfigPresenter presenter;

    /**
     * Prefers switching tabs: a target that has a tab position in WeatherPageManager selects that
     * tab, and any other target is opened by the manager. Does nothing until setupTabs has looked
     * up the tab bar.
     */
    public final void navigateToTarget(String target) {
        if (tabItem == null) return;
        int idx = WeatherPageManager.getInstance().indexOfTarget(target);
        if (idx >= 0) {
            tabItem.selectTab(idx, true);
        } else {
            WeatherPageManager.getInstance().openTarget(target);
        }
    }

    /**
     * Returns 0 while the pager is not set up yet, the same value as the first tab.
     */
    public int getCurrentItem() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("intent");
        // Only intents whose "intent" extra is "navigation" are handled here, and an "index" extra
        // takes priority over "target_id".
        if (!TextUtils.isEmpty(from) && from.equals("navigation")) {
            if (!TextUtils.isEmpty(intent.getStringExtra("index"))) {
                String index = intent.getStringExtra("index");
                //tab跳转
                if (tabItem != null) {
                    // The index extra must be a decimal integer string, because Integer.parseInt
                    // throws on anything else.
                    tabItem.selectTab(Integer.parseInt(index), true);
                }
            } else if (!TextUtils.isEmpty(intent.getStringExtra("target_id"))) {
                navigateToTarget(intent.getStringExtra("target_id"));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public final void setupTabs() {
        viewPager = (NoScrollViewPager) findViewById(R.id.main_view_pager);
        tabItem = (MainTabItem) findViewById(R.id.main_bottom_menu);
        fragments = WeatherPageManager.getInstance().buildFragments();
        // Without fragments, no adapter or tab listener is installed and the tab bar is left
        // unbound.
        if (fragments == null) return;
        pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Using the fragment count as the offscreen limit keeps every page alive; with four
        // fragments, all four stay created while any one of them is shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabItem.setDoubleRefresh(true);
        tabItem.setOnTabChangeListene(new MainTabItem.OnTabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                // Switches pages without the slide animation, then matches the status bar to the
                // new page.
                viewPager.setCurrentItem(position, false);
                applyStatusBarStyle(position);
            }

            @Override
            public void onTabClicked(final View v) {
                if (v.getTag() != null) {
                    PageBean r = (PageBean) v.getTag();
                    if (!TextUtils.isEmpty(r.getOpen_url())) {
                        // The page's need_sign flag counts as set only when it is exactly the
                        // string "1".
                        boolean needSign = "1".equals(r.getNeed_sign());
                        Router.openUnlessSkipped(r.getOpen_url(), needSign, MainActivity.this);
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the current tab again reloads it, which only has an effect for the home
                // IndexFragment.
                refreshFragmentAt(position);
            }
        });

        List<PageBean> menus = AppConfigManager.getInstance().getMenuList();
        tabItem.bindTabs(menus, 0);
    }

    public final void applyStatusBarStyle(int position) {
        // Positions outside the fragment list leave the status bar as it is. Only
        // DayForecastFragment pages pass true to setLightStatusBar; IndexFragment, MineFragment
        // and every other type pass false.
        if (fragments != null && fragments.size() > position) {
            if (fragments.get(position) instanceof IndexFragment) {
                StatusBarUtil.setLightStatusBar(false, this);
            } else if (fragments.get(position) instanceof DayForecastFragment) {
                StatusBarUtil.setLightStatusBar(true, this);
            } else if (fragments.get(position) instanceof MineFragment) {
                StatusBarUtil.setLightStatusBar(false, this);
            } else {
                StatusBarUtil.setLightStatusBar(false, this);
            }
        }
    }

    public final void refreshFragmentAt(int index) {
        // Out-of-range indexes and pages that are not IndexFragment are ignored.
        if (fragments != null && fragments.size() > index) {
            Fragment frag = fragments.get(index);
            if (frag instanceof IndexFragment) {
                ((IndexFragment) frag).refresh();
            }
        }
    }

    @Override
    public void showLoadingView() {
        showProgressDialog("初始化中...", true);
    }

    /**
     * When AppConfigManager already holds a loaded configuration, it is shown at once with no
     * request. Otherwise the presenter is asked to fetch it, and nothing happens if the presenter
     * has not been created.
     */
    public final void loadAppConfig() {
        AppConfigBean config = AppConfigManager.getInstance().getConfig();
        if (AppConfigManager.getInstance().isLoaded() && config != null) {
            showConfigData(config);
            if (!TextUtils.isEmpty(config.getOther_copy_url())) {
                DeviceUtils.copyToClipboard(this, config.getOther_copy_url());
            }
        } else {
            if (presenter != null) {
                presenter.loadAppConfig();
            }
        }
    }

    @Override
    public void showConfigData(AppConfigBean config) {
        // The progress dialog is closed before the isFinishing check, so it is dismissed even when
        // the screen is going away.
        closeProgressDialog();
        if (!TextUtils.isEmpty(config.getOther_copy_url())) {
            DeviceUtils.copyToClipboard(this, config.getOther_copy_url());
        }
        if (isFinishing()) return;
        List<PageBean> menuList = AppConfigManager.getInstance().getMenuList();
        // The tabs are built from the menu list held by AppConfigManager, not from the config
        // passed in.
        if (menuList != null) {
            setupTabs();
        } else {
            Logger.log("MainActivity", "showConfigData--11");
            if (isFinishing()) return;
            // Without a menu list the screen has nothing to show, so the dialog can be neither
            // cancelled nor dismissed by an outside touch and the user has to press its reset
            // button.
            final ViewDialog dialog = ViewDialog.create(this);
            View view = LayoutInflater.from(this).inflate(R.layout.z_dialog_init_error, null);
            ((TextView) view.findViewById(R.id.view_content)).setText("初始化失败,MAIN TAB为空");
            ((TextView) view.findViewById(R.id.view_title)).setText("失败提示");
            view.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.cancelable(false).canceledOnTouchOutside(false).setCustomView(view);
            // Dismissing the dialog requests the configuration again, so each press of the reset
            // button starts a new load, which can end in this dialog again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger.log("MainActivity", "onDismiss--11");
                    if (presenter != null) {
                        //重新加载配置
                        presenter.loadAppConfig();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void showConfigDataError(int errorCode, String errorMessage) {
        closeProgressDialog();
        if (isFinishing()) return;
        // The same retry dialog as for an empty menu list, with the server's error code and
        // message in its text.
        final ViewDialog dialog = ViewDialog.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.z_dialog_init_error, null);
        ((TextView) view.findViewById(R.id.view_content)).setText("初始化失败,错误码：" + errorCode + ",错误描述：" + errorMessage);
        ((TextView) view.findViewById(R.id.view_title)).setText("失败提示");
        view.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.cancelable(false).canceledOnTouchOutside(false).setCustomView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.log("MainActivity", "onDismiss--11");
                if (presenter != null) {
                    //重新加载配置
                    presenter.loadAppConfig();
                }
            }
        });
        dialog.show();
    }

    public void showErrorView() {

    }

    @Override
    public void complete() {

    }

    /**
     * Returns at once for a logged-in user; otherwise refreshes the user info while a progress
     * dialog is shown.
     */
    public final void userLogin() {
        Logger.log("MainActivity", "userLogin");
        if (UserSession.getInstance().isLoggedIn()) {
            return;
        }
        showProgressDialog("登录中...", true);
        UserSession.getInstance().refreshUserInfo(new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                closeProgressDialog();
                AppConfigManager.getInstance().release();
            }

            @Override
            public void onError(int code, String msg) {
                closeProgressDialog();
                if (!isFinishing()) {
                    TipDialogBuilder.create(MainActivity.this)
                            .setTitle("账户初始失败")
                            .setMessage("需要登录账号才能使用APP，错误信息：" + msg)
                            .setPositiveText("重试登录")
                            .setNegativeText("退出APP")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setCallback(new TipDialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onConfirm() {
                                    // Retrying calls userLogin again, which starts a new refresh.
                                    // The dialog offers no way to go on without logging in,
                                    // because the other button ends the process.
                                    userLogin();
                                }

                                @Override
                                public void onCancel() {
                                    System.exit(0);
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back is handled only when WebBackController.canGoBack returns true; otherwise this
        // method ignores the press.
        if (WebBackController.getInstance().canGoBack()) {
            if (tabItem != null && viewPager != null) {
                // From any other tab, back first returns to the first tab and resets the status
                // bar, and that press does not count toward leaving.
                if (viewPager.getCurrentItem() != 0) {
                    tabItem.selectTab(0, true);
                    StatusBarUtil.setLightStatusBar(false, this);
                    return;
                }
            }
            //在规定时间内，再次点击退出app
            long currentBackTime = System.currentTimeMillis();
            // Leaving takes two presses at most 2000 ms apart. A press at 10000 ms shows the toast
            // and records the time; a press at 11500 ms, 1500 ms later, calls super.onBackPressed,
            // while one at 12500 ms would show the toast again. A stored time of zero means there
            // was no earlier press.
            if (lastBackPressTime == 0 | currentBackTime - lastBackPressTime > 2 * 1000) {
                ToastUtil.show("再按一次离开");
                lastBackPressTime = currentBackTime;
            } else {
                lastBackPressTime = currentBackTime;
                super.onBackPressed();
            }
        }
    }

    /**
     * Time of the last counted back press in milliseconds, 0 before the first one.
     */
    public long lastBackPressTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Full-screen mode and the request-parameter sorting are set before super.onCreate, so
        // they are already in place when the base class's creation runs.
        setFullScreen(true);
        CommonParams.setSortByValue(RequestSettings.isSortByValue());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setLightStatusBar(false, this);
        WZApplication.mUuid = GoagalInfo.get().getUid(AppContext.getContext().getApplicationContext());
        // A device that both fails the genuineness check and looks like an emulator gets a
        // blocking dialog, and dismissing it ends the process.
        if (!DeviceChecker.isGenuineDevice(this) && DeviceChecker.isEmulator()) {
            Dialog dialog = CommonDialog.create(this)
                   .setContent("非法设备", "检测到此设备存在作弊或使用的模拟器，APP将强制停止运行！", "确定")
                   .cancelable(false).canceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
                public void onDismiss(DialogInterface dialog) {
                   System.exit(0);
               }
            });
           dialog.show();
            // Returning here skips observer registration, the presenter, configuration loading,
            // login and the update check.
            return;
        }
        ApplicationManager.getInstance().addObserver(this);
        // The presenter has to be attached before loadAppConfig, which makes no request without a
        // presenter when no configuration is loaded yet.
        presenter = new AppConfigPresenter();
        presenter.attachView(this);
        loadAppConfig();
        userLogin();
        AppConfigManager.getInstance().checkUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabItem != null) {
            tabItem.resetSelection();
        }
        if (presenter != null) {
            presenter.detachView();
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        CookieSyncHelper.getInstance().clear();
        ApplicationManager.getInstance().removeObserver(this);
        // Destroying the main screen also unregisters the observer added in onCreate and ends the
        // app through AppManager.
        AppManager.getInstance().exitApp();
    }


    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Only the first key-down of a back press is routed to onBackPressed and consumed; repeats
        // from a held key and all other keys get the default handling.
        if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(key, event);
    }

    /**
     * Receives notifications from the ApplicationManager registration made in onCreate and logs
     * each argument.
     */
    @Override
    public void update(Observable observable, Object arg) {
        Logger.log("MainActivity", "update-->arg:" + arg);
        if (observable instanceof Notifier) {
            if (arg != null && arg instanceof String) {
                "cmd_position_success".equals(arg);
            }
        }
    }

}
