/*
 * Fetches detailed weather for a location given by area, grid and city id and hands it to the view
 * via setWeatherInfo on the main thread. It follows the same flow as the index request but against
 * the detail URL. The parameters come from buildParams, and the headers and cache, refresh and
 * loading flags come from the base presenter. A loading flag allows only one request at a time,
 * and each response is mapped to data, empty-data, server-error or network-error callbacks.
 */
package app.weather.presenter;

import net.ellazo.ApiUrls;
import app.base.BasePresenter;
import net.rentarex.SimpleRequest;
import app.weather.contract.WeatherInfoView;

import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.index.bean.WeatherInfoBean;

import rx.Subscriber;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 天气详情
 */
public class WeatherInfoPresenter extends BasePresenter<WeatherInfoView> {


    public void loadWeatherInfo(String area,String gird,String cityId){
        // Ignores the call while a request is running. The flag is cleared only when onError or
        // onNext runs.
        if(isLoading()) return;
        loading=true;
        // Parameters are built for the detail URL, the same URL the request targets. The gird
        // value is stored under the key grid.
        Map<String, String> params = buildParams(ApiUrls.getInstance().weatherDetailUrl());
        //地区码
        params.put("area",area);
        //格点气象要素数据
        params.put("grid",gird);
        //城市代码
        params.put("city_id", cityId);
         // Caching, forced refresh and loading display come from base presenter fields, so they
         // are changed there and not per call.
         addSubscription(
                 SimpleRequest.create(context)
                         .requestWithUrlMain(ApiUrls.getInstance().weatherDetailUrl(),
                                 new TypeToken<ResultInfo<WeatherInfoBean>>(){}.getType(),params, getHeaders(),
                                 cacheEnabled, forceRefresh, showLoading)

                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new Subscriber<ResultInfo<WeatherInfoBean>>() {
                             @Override
                             public void onCompleted() {
                                 if (view != null) {
                                     view.complete();
                                 }
                             }

                             @Override
                             public void onError(Throwable e) {
                                 // Any exception becomes code -1 with a fixed message, and the
                                 // exception is not forwarded to the view.
                                 loading=false;
                                 if (view != null) {
                                     view.showNetError(-1
                                             , "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u72b6\u6001");
                                 }
                             }

                             @Override
                             public void onNext(ResultInfo<WeatherInfoBean> bean) {
                                 // Cleared before the view check, so a detached view does not
                                 // block the next request.
                                 loading=false;
                                 if (view != null) {
                                     if (bean != null) {
                                         // Code 1 with data reaches setWeatherInfo and code 1
                                         // without data gives -2. Any other code forwards the
                                         // server's code and message, and a null response gives
                                         // -1.
                                         if (bean.getCode() == 1) {
                                             if (bean.getData() != null) {
                                                 if (view != null) {
                                                     view.setWeatherInfo(bean.getData());
                                                 }
                                             }else{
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
