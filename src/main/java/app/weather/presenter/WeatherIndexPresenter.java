/*
 * Requests weather index data for one location and passes the result to the attached view on the
 * main thread. Parameters built by the base presenter for the index URL are extended with area,
 * grid and city id. They are then sent with the base presenter's headers and its cache, refresh
 * and loading settings. A busy flag blocks a second request until the first returns data or an
 * error. Each response is sorted into data, empty-data, server-error or network-error callbacks.
 */
package app.weather.presenter;

import net.ellazo.ApiUrls;
import app.base.BasePresenter;
import net.rentarex.SimpleRequest;
import app.weather.contract.WeatherIndexView;

import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.index.bean.WeatherIndexBean;

import rx.Subscriber;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 气象指数
 */
public class WeatherIndexPresenter extends BasePresenter<WeatherIndexView> {


    public void loadIndex(String area, String gird, String cityId) {
        // Returns at once while a request is in flight; the flag is cleared only in onError and
        // onNext.
        if (isLoading()) return;
        loading = true;
        // The same index URL is given to buildParams and to the request itself. The gird argument
        // is sent under the key grid.
        Map<String, String> params = buildParams(ApiUrls.getInstance().weatherIndexUrl());
        //地区码
        params.put("area", area);
        //格点气象要素数据
        params.put("grid", gird);
        //城市代码
        params.put("city_id", cityId);
        // The last three request arguments are base presenter fields, so caching, forced refresh
        // and loading display are set there, not per call.
        addSubscription(
                SimpleRequest.create(context)
                        .requestWithUrlMain(ApiUrls.getInstance().weatherIndexUrl(),
                                new TypeToken<ResultInfo<WeatherIndexBean>>() {
                                }.getType(), params, getHeaders(),
                                cacheEnabled, forceRefresh, showLoading)

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<WeatherIndexBean>>() {
                            @Override
                            public void onCompleted() {
                                if (view != null) {
                                    view.complete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any thrown error maps to code -1 and a fixed message; the
                                // exception itself is not passed to the view.
                                loading = false;
                                if (view != null) {
                                    view.showNetError(-1
                                            , "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u72b6\u6001");
                                }
                            }

                            @Override
                            public void onNext(ResultInfo<WeatherIndexBean> bean) {
                                // Cleared on every response, before the view check, so a detached
                                // view cannot leave the presenter stuck in the loading state.
                                loading = false;
                                if (view != null) {
                                    if (bean != null) {
                                        // Outcomes: code 1 with data shows it, code 1 without data
                                        // gives -2 with a fixed message, any other code passes the
                                        // server's code and message, and a null response gives -1.
                                        if (bean.getCode() == 1) {
                                            if (bean.getData() != null) {
                                                if (view != null) {
                                                    view.showWeatherIndex(bean.getData());
                                                }
                                            } else {
                                                if (view != null) {
                                                    view.showNetError(-2, "\u6682\u65e0\u6570\u636e");
                                                }
                                            }
                                        } else {
                                            if (view != null) {
                                                view.showNetError(bean.getCode(), bean.getMsg());
                                            }
                                        }
                                    } else {
                                        if (view != null) {
                                            view.showNetError(-1,
                                                    "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u72b6\u6001");
                                        }
                                    }
                                }
                            }
                        })

        );

    }


}
