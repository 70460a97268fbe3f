/*
 * Two static calls to the version endpoints: requestUpdateInfo posts the login parameters plus a
 * type to the compare URL and passes the parsed UpdataApkInfo, or an error, to a ResultCallback.
 * report posts a status string to the log URL and only logs the reply. Both build a SimpleRequest
 * on the application context, with the shared static request flags of BasePresenter, and receive
 * the result on the main thread.
 */
package app.config;

import app.AppContextHolder;
import app.base.BasePresenter;
import app.util.Logger;
import net.ellazo.ApiUrls;
import net.rentarex.CommonParams;
import net.rentarex.SimpleRequest;
import ui.callback.ResultCallback;

import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.splash.bean.UpdataApkInfo;

import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 版本升级接口：检查新版本（user/version_compare）和上报升级状态（statistics_log/version_log）
 */
public class ApkUpdateApi {

    /**
     * 检查版本升级: asks the server for the update info with the common parameters plus type
     * (every caller sends 0). Code 1 with data hands the UpdataApkInfo to onResult; anything else
     * goes to onError.
     */
    public static void requestUpdateInfo(int type, final ResultCallback callback) {
        Map<String, String> params = CommonParams.buildLoginParams();
        // The type is sent as its decimal string, so 0 goes out as "0".
        params.put("type", String.valueOf(type));

        // The application context lets this run from any screen or service; the anonymous
        // TypeToken keeps the generic ResultInfo<UpdataApkInfo> type so the reply can be parsed
        // into it.
        SimpleRequest.create(AppContextHolder.getContext())
                .requestWithUrlMain(ApiUrls.getInstance().versionCompareUrl(),
                        new TypeToken<ResultInfo<UpdataApkInfo>>() {}.getType(),
                        params,
                        BasePresenter.showLoading,
                        BasePresenter.showError,
                        BasePresenter.useCache)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultInfo<UpdataApkInfo>>() {
                    @Override
                    public void call(ResultInfo<UpdataApkInfo> result) {
                        // With no callback the reply is dropped, but the request has still been
                        // sent.
                        if (callback == null) {
                            return;
                        }
                        // A failed request arrives here as null, not as an error.
                        if (result == null) {
                            callback.onError(-1, "请求失败,请检查网络连接状态");
                        } else if (1 == result.getCode() && result.getData() != null) {
                            callback.onResult(result.getData());
                        } else {
                            callback.onError(result.getCode(), result.getMsg());
                        }
                    }
                });
    }

    /**
     * 上报升级状态: "4" once the app runs as the updated version; from the update screen "2"
     * download started, "3" downloaded, "5" download failed.
     */
    public static void report(String status) {
        Map<String, String> params = CommonParams.buildLoginParams();
        // The status is sent exactly as given, with no check that it is one of the listed values.
        params.put("status", status);

        SimpleRequest.create(AppContextHolder.getContext())
                .requestWithUrlMain(ApiUrls.getInstance().versionLogUrl(),
                        new TypeToken<ResultInfo<JSONObject>>() {}.getType(),
                        params,
                        BasePresenter.showLoading,
                        BasePresenter.showError,
                        BasePresenter.useCache)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResultInfo<JSONObject>>() {
                    @Override
                    public void call(ResultInfo<JSONObject> result) {
                        // The only use of the reply is this debug line, which Logger writes only
                        // while DebugConfig.isDebug().
                        Logger.log("ApkUpdateApi", "上报结果：" + status + "," + result);
                    }
                });
    }
}
