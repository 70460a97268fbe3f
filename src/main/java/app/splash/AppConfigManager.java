/*
 * Fetches the app's startup configuration, caches it and checks for updates. loadConfig observes
 * the config request on the main thread and records the result code. On success it hands the data
 * to saveConfig, which keeps it in memory, writes it to the disk cache under "yy_configbean" and
 * stores the wx app id and secret in Prefs. Every failure path broadcasts "app_inavailable" to
 * ApplicationManager observers. checkUpdate passes any update info to UpdateManager.
 */
package app.splash;

import app.config.AppConfigLoader;
import app.config.ApkUpdateApi;
import app.core.ApplicationManager;
import app.util.CacheManager;
import app.util.Prefs;

import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.splash.bean.AppConfigBean;
import com.ixlerel.weather.splash.bean.PageBean;
import com.ixlerel.weather.splash.bean.UpdataApkInfo;

import rx.Subscriber;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import ui.callback.ResultCallback;

/**
 * 应用配置管理器
 * 负责管理应用的启动配置，包括应用配置的获取和升级检查
 */
public class AppConfigManager {
    
    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile AppConfigManager instance;
    public AppConfigBean config;
    /**
     * Last result code from loadConfig; it is set to 0 when the response itself was null.
     */
    public int resultCode = 0;
    /**
     * True while a loadConfig request is in flight; onError and onNext clear it, onCompleted does
     * not.
     */
    public boolean loading;
    public boolean loaded;
    
    /**
     * 获取单例实例
     */
    public static AppConfigManager getInstance() {
        if (null == instance) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取应用配置
     * @return AppConfigBean 应用配置对象，可能为null
     */
    public AppConfigBean getConfig() {
        // A cached object from an earlier run becomes the in-memory config. If the cache is empty
        // this returns null, and the next call reads the cache again.
        if (config == null) {
            config = (AppConfigBean) CacheManager.getInstance(WZApplication.getInstance().getApplicationContext())
                    .getAsObject("yy_configbean");
        }
        return config;
    }
    
    /**
     * 启动时请求接口
     * 请求接口，获取应用配置信息，并保存
     */
    public void loadConfig() {
        loading = true;
        AppConfigLoader.loadAppConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<AppConfigBean>>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        ApplicationManager.getInstance().notifyObservers("app_inavailable");
                    }
                    
                    @Override
                    public void onNext(ResultInfo<AppConfigBean> result) {
                        loading = false;
                        if (result != null) {
                            setResultCode(result.getCode());
                            // Code 1 with data saves it. Code 1 with null data, any other code
                            // except 1010, a null response and an error all notify
                            // "app_inavailable" and leave config and loaded unchanged.
                            if (1 == result.getCode()) {
                                //成功
                                AppConfigBean config = result.getData();
                                if (null != config) {
                                    saveConfig(config);
                                } else {
                                    ApplicationManager.getInstance().notifyObservers("app_inavailable");
                                }
                            } else if (1010 == result.getCode()) {
                                // Result code 1010 ends the whole process at once, so no observer
                                // is notified.
                                System.exit(0);
                            } else {
                                ApplicationManager.getInstance().notifyObservers("app_inavailable");
                            }
                        } else {
                            setResultCode(0);
                            ApplicationManager.getInstance().notifyObservers("app_inavailable");
                        }
                    }
                });
    }
    
    /**
     * 获取菜单列表
     * @return List<PageBean> 菜单列表，可能为null
     */
    public List<PageBean> getMenuList() {
        // Reads only the field, not getConfig, so this stays null until a load succeeds or
        // getConfig has filled the field from the cache.
        if (config != null && config.getMenu() != null) {
            return config.getMenu().getList();
        }
        return null;
    }
    
    /**
     * 当首次获取到接口数据后，将配置信息保存起来
     * @param config 应用配置对象
     */
    public void saveConfig(AppConfigBean config) {
        this.config = config;
        this.loaded = true;
        
        // 将数据保存下来
        CacheManager.getInstance(WZApplication.getInstance().getApplicationContext())
                .put("yy_configbean", config);
        
        // The wx keys are written only when both the login config and its wx entry exist;
        // otherwise the values stored earlier stay.
        if (null != config && config.getLogin_config() != null) {
            AppConfigBean.LoginConfigBean.WxBean wxBean = config.getLogin_config().getWx();
            if (null != wxBean) {
                Prefs.getInstance().putString("wx_appsecret", wxBean.getApp_secret());
                Prefs.getInstance().putString("wx_appid", wxBean.getApp_id());
            }
        }
    }
    
    /**
     * 检查应用是否已加载配置
     * @return boolean 是否已加载
     */
    public boolean isLoaded() {
        return loaded;
    }
    
    /**
     * 设置结果码
     * @param resultCode 结果码
     */
    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
    
    /**
     * 检查应用更新
     * 请求接口，检查应用是否有新版本
     */
    public void checkUpdate() {
        // 版本检测
        ApkUpdateApi.requestUpdateInfo(0, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                // Null or other-typed results are ignored and errors are dropped, so a failed
                // check shows nothing.
                if (obj != null && obj instanceof UpdataApkInfo) {
                    UpdataApkInfo info = (UpdataApkInfo) obj;
                    UpdateManager.getInstance().checkUpdate(info, false);
                }
            }
            
            @Override
            public void onError(int errCode, String msg) {
                // do nothing
            }
        });
    }
    
    /**
     * 释放资源
     */
    public void release() {
    }
}
