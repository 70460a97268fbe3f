/*
 * Loads the application configuration, one request at a time, and reports the outcome to the
 * attached view on the main thread. A successful response with data is saved through
 * AppConfigManager before the view receives it. Other outcomes become error callbacks, and one
 * specific response code ends the process.
 */
package app.weather.presenter;

import app.base.BasePresenter;
import app.config.AppConfigLoader;
import app.splash.AppConfigManager;
import app.weather.contract.AppConfigView;

import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.splash.bean.AppConfigBean;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 应用基础配置 presenter
 */

public class AppConfigPresenter extends BasePresenter<AppConfigView> {

    public void loadAppConfig() {
        // The loading flag blocks overlapping requests. onError and onNext both reset it, so each
        // response lets a new load start.
        if (isLoading()) return;
        loading = true;

        if (view != null) {
            view.showLoadingView();
        }

        // observeOn delivers the callbacks on the Android main thread so view methods can update
        // the UI. The subscription is handed to the base presenter through addSubscription.
        addSubscription(AppConfigLoader.loadAppConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<AppConfigBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loading = false;
                        if (view != null) {
                            view.showConfigDataError(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<AppConfigBean> bean) {
                        // Reset before the view check, so a detached view still lets the next load
                        // start.
                        loading = false;
                        if (view != null) {

                            if (bean != null) {
                                // Code 1 means success. Code 1 with null data is reported as an
                                // error that carries the server's own code and message.
                                if (bean.getCode() == 1) {
                                    AppConfigBean res = bean.getData();
                                    if (res != null) {
                                        AppConfigManager.getInstance().saveConfig(res);
                                        view.showConfigData(res);
                                    } else {
                                        view.showConfigDataError(bean.getCode(), bean.getMsg());
                                    }

                                } else if (1010 == bean.getCode()) {
                                    // Code 1010 ends the whole process via System.exit(0), with no
                                    // view callback.
                                    System.exit(0);
                                } else {
                                    view.showConfigDataError(bean.getCode(), bean.getMsg());
                                }
                            } else {
                                // A null response is reported with code -1 and a fixed message.
                                view.showConfigDataError(-1,
                                        "\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                            }
                        }
                    }
                }));
    }

}
