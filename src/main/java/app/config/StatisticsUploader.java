/*
 * Sends the common login parameters to the device-binding URL and logs the result. The method
 * subscribes itself, so calling uploadStatistics starts the request, and the caller gets nothing
 * back.
 */
package app.config;

import app.AppContextHolder;
import app.base.BasePresenter;
import app.util.Logger;
import net.ellazo.ApiUrls;
import net.rentarex.CommonParams;
import net.rentarex.SimpleRequest;

import com.kk.securityhttp.domain.ResultInfo;

import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 统计数据上报工具类
 */
public class StatisticsUploader {

    /**
     * 上报统计数据
     */
    public static void uploadStatistics() {
        // Login-related parameters come from CommonParams.buildLoginParams, not from UserSession
        // directly.
        Map<String, String> params = CommonParams.buildLoginParams();

        SimpleRequest.create(AppContextHolder.getContext())
                .requestWithUrlMain(ApiUrls.getInstance().bindDeviceUrl(),
                        new
                                com.google.gson.reflect.TypeToken<ResultInfo<JSONObject>>() {}.getType(),
                        params,
                        BasePresenter.showLoading,
                        BasePresenter.showError,
                        BasePresenter.useCache)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultInfo<JSONObject>>() {
                    @Override
                    public void call(ResultInfo<JSONObject> jsonElementResultInfo) {
                        // Only successful emissions reach this line; the result is logged with its
                        // toString form.
                        Logger.log("Statistics", "上报结果："+jsonElementResultInfo.toString());
                    }
                });
    }
}
