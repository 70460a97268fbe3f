/*
 * Runs a blocking HTTP call through HttpEngine to the URL a subclass supplies and turns every
 * outcome into a ResultInfo instead of throwing. A 200 body is parsed from JSON, and result codes
 * 1702 and 1102 start update handling and a relogin log entry. Any other status, or an
 * IOException, becomes a result whose code and message describe the failure, reported through
 * logError except for the net-log URL. request and requestWithRetry differ only in the engine call
 * they make. The Observable wrappers run them on the IO scheduler, and requestObservableMain
 * delivers results on the main thread.
 */
package net.rentarex;

import android.content.Context;
import android.text.TextUtils;

import base.http.core.log.LogUtil;
import base.http.core.net.engine.HttpEngine;
import ui.callback.ResultCallback;
import app.splash.UpdateManager;
import app.config.ApkUpdateApi;
import app.user.session.UserSession;
import app.util.DeviceUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.kk.securityhttp.net.entry.Response;
import com.ixlerel.weather.base.bean.HttpLogBean;
import com.ixlerel.weather.base.bean.NetLogInfo;
import com.ixlerel.weather.splash.bean.UpdataApkInfo;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseRequest<T> {
    public Context context;

    public BaseRequest(Context context) {
        this.context = context;
    }

    /**
     * Read once at the start of each request, so a subclass that keeps the URL in a field must set
     * it before the request runs.
     */
    public abstract String getUrl();

    public final ResultInfo<T> request(Type type, Map<String, String> params,
                                       Map<String, String> files,
                                       boolean enableGzip) {
        String url = getUrl();
        ResultInfo<T> result = new ResultInfo<T>();

        try {
            // Blocks the calling thread until the response arrives; the Observable wrappers keep
            // this off the main thread.
            Response response = HttpEngine.getInstance().request(url, params, files, enableGzip);

            int statusCode = response.code;
            String content = response.body;
            String statusInfo = response.response.message();

            if (200 == statusCode) {
                // parseResult never returns null. A body that cannot be parsed gives a ResultInfo
                // with only the mismatch message set.
                result = parseResult(content, type, url);
                // The body is parsed a second time with UpdataApkInfo as the data type, because
                // the caller's type T need not describe the update payload.
                if (1702 == result.getCode()) {
                    handleUpdate(parseResult(content, new TypeToken<ResultInfo<UpdataApkInfo>>() {
                    }.getType(), url));
                } else if (1102 == result.getCode()) {
                    handleRelogin();
                }
            } else {
                result.setCode(statusCode);
                // An empty reason phrase falls back to the body, so a failed status with no
                // message reports the body text after the error prefix.
                statusInfo = TextUtils.isEmpty(statusInfo) ? content : statusInfo;
                result.setMessage(
                        "网络请求失败，请稍后重试,错误码：" + response.code + "," +
                                "错误信息：" + statusInfo);

                LogUtil.log("失败->错误码:" + response.code + ",描述信息:" + statusInfo +
                        ",URL:" + url, 4);

                logError(response.code, statusInfo, url);
            }

            // Attached on both success and HTTP failure, so callers can read headers or status
            // from the raw response.
            okhttp3.Response rawResponse = response.response;
            if (rawResponse != null) {
                result.setResponse(rawResponse);
            }
        } catch (IOException e) {
            LogUtil.log("异常->" + e, 3);
            // Uses a fresh ResultInfo, so nothing set in the try block carries into the error
            // result.
            result = buildErrorResult(new ResultInfo<T>(), e, url);
        }
        return result;
    }


    public final ResultInfo<T> parseResult(String result, Type type, String url) {
        ResultInfo<T> resInfo = null;
        try {
            if (type != null) {
                // Without a type, T is only a type variable at runtime, so Gson reads data into
                // its generic maps and lists instead of a concrete class.
                resInfo = new Gson().fromJson(result, type);
            } else {
                resInfo = new Gson().fromJson(result, new TypeToken<ResultInfo<T>>() {
                }.getType());
            }
            if (resInfo == null) {
                // Gson yields null for an empty body; it fails like a body that does not parse.
                throw new JsonParseException("empty body");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            String tips = "JSON解析失败：URL:" + url + "\nCONTENT:" + result;
            LogUtil.log(tips, 4);
            resInfo = new ResultInfo<>();
            resInfo.setMessage("服务端返回数据格式不匹配,请重试");
        }
        return resInfo;
    }

    public final ResultInfo<T> buildErrorResult(ResultInfo<T> result,
                                                Exception e, String url) {
        int errorCode = 0;
        String errorMsg = "";

        // When offline the code is 208 and nothing is sent to logError; only failures while
        // connected are reported.
        if (!DeviceUtils.isNetworkConnected()) {
            errorCode = 208;
            errorMsg = "网络未连接";
            result.setMessage(errorMsg);
            result.setCode(errorCode);
        } else {
            // Maps the exception class to a code. For example, a SocketTimeoutException while
            // online gives 508, the timeout message and the retry hint. Unknown types reuse 208,
            // the same code as offline.
            if (e instanceof SocketTimeoutException) {
                errorCode = 508;
                errorMsg = "服务器响应超时";
            } else if (e instanceof ConnectTimeoutException) {
                errorCode = 408;
                errorMsg = "服务器请求超时";
            } else if (e instanceof JsonParseException) {
                errorCode = 608;
                errorMsg = "json解析失败";
            } else if (e instanceof SocketException) {
                errorCode = 308;
                errorMsg = "请求连接失败，请检查网络设置";
            } else if (e instanceof NullPointerException) {
                errorCode = 708;
                errorMsg = "无效的请求响应体," + e.getMessage();
            } else {
                errorCode = 208;
                errorMsg = "网络请求失败";
            }

            result.setMessage(errorMsg + "，请稍后重试");
            result.setCode(errorCode);

            logError(errorCode, errorMsg, url);
        }
        return result;
    }


    public final void logError(int errorCode, String errorMsg, String url) {
        // Skips the net-log endpoint, so a failed log upload is not itself uploaded as a log.
        if (!url.endsWith("llzlogs.json")) {
            NetLogInfo<HttpLogBean> loggerInfo = new NetLogInfo<HttpLogBean>();
            HttpLogBean info = new HttpLogBean();
            info.setHttpCode(errorCode);
            info.setMessage(errorMsg);
            info.setRequestUrl(url);
            loggerInfo.setData(info);
            UserSession.getInstance().reportNetLog(10007,
                    loggerInfo, url, null);
        }
    }

    public final void handleUpdate(final ResultInfo<T> data) {
        // Uses the update data from the second parse when it is an UpdataApkInfo. Otherwise it
        // fetches update info in a separate request and checks only if that callback yields an
        // UpdataApkInfo; errors from that request are ignored.
        if (data.getData() != null && data.getData() instanceof UpdataApkInfo) {
            UpdateManager.getInstance().checkUpdate((UpdataApkInfo) data.getData(), false);
        } else {
            ApkUpdateApi.requestUpdateInfo(0, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if (data != null && data instanceof UpdataApkInfo) {
                        UpdataApkInfo updataInfo = (UpdataApkInfo) data;
                        UpdateManager.getInstance().checkUpdate(updataInfo, false);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
        }
    }

    public final void handleRelogin() {
        // Only writes a log line; no session state changes here.
        LogUtil.log("resetLogin-->" + "重新登录", 3);
    }

    public final boolean shouldRetry(ResultInfo<T> resultInfo, String content) {
        return false;
    }

    public final ResultInfo<T> requestWithRetry(Type type, Map<String, String> params,
                                                Map<String, String> files,
                                                boolean enableGzip, boolean isNetLog, boolean shouldEncrypt) {
        // A null map is replaced, so the engine always receives a map, unlike request, which
        // passes params through unchanged.
        if (params == null) {
            params = new HashMap<>();
        }
        ResultInfo<T> result = new ResultInfo<T>();
        String url = getUrl();
        try {
            Response response =
                    HttpEngine.getInstance().requestWithOptions(url, params, files, enableGzip, isNetLog, shouldEncrypt);
            int statusCode = response.code;
            String content = response.body;
            String statusInfo = response.response.message();

            if (200 == statusCode) {
                result = parseResult(content, type, url);
                if (1702 == result.getCode()) {
                    handleUpdate(parseResult(content, new TypeToken<ResultInfo<UpdataApkInfo>>() {
                    }.getType(), url));
                } else if (1102 == result.getCode()) {
                    handleRelogin();
                }
            } else {
                statusInfo = TextUtils.isEmpty(statusInfo) ? content : statusInfo;

                result.setCode(statusCode);
                result.setMessage(
                        "网络请求失败，请稍后重试,错误码：" + response.code + ","
                                + "错误信息：" + statusInfo);

                LogUtil.log("失败->错误码:" + response.code + ",描述信息:" + statusInfo +
                        ",URL:" + url, 4);

                logError(statusCode, statusInfo, url);
            }

            okhttp3.Response rawResponse = response.response;
            if (rawResponse != null) {
                result.setResponse(rawResponse);
            }

            // A retry repeats the whole call with the same arguments, and only when gzip is on and
            // shouldRetry accepts the parsed result and the raw body.
            if (enableGzip && shouldRetry(result, content)) {
                return requestWithRetry(type, params, files, enableGzip, isNetLog, shouldEncrypt);
            }
        } catch (IOException e) {
            e.printStackTrace();

            LogUtil.log(url + " 异常->" + e, 3);
            result = buildErrorResult(new ResultInfo<T>(), e, url);
        }
        return result;
    }


//------------------ 应用层 ----------------------

    public Observable<ResultInfo<T>> requestObservable(final Type type,
                                                final Map<String, String> params,
                                                final Map<String, String> files,
                                                final boolean enableGzip) {
        // The request runs on the scheduler set by subscribeOn, not the subscribing thread.
        return Observable.just("")
                .map(new Func1<Object, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(Object o) {
                        // just emits once per subscriber, so each subscription sends a new
                        // request; subscribing twice makes two calls.
                        return request(type, params, files, enableGzip);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Func1<Throwable, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(Throwable throwable) {
                        // With no observeOn, this null item and normal results both arrive on the
                        // IO thread. Errors become a null ResultInfo, so subscribers must check
                        // for null instead of relying on onError.
                        LogUtil.error(throwable.getMessage());
                        return null;
                    }
                });
    }


    /**
     * Same pipeline as requestObservable, but it calls requestWithRetry. Because onErrorReturn
     * comes after observeOn, both results and the null error item reach subscribers on the main
     * thread.
     */
    public Observable<ResultInfo<T>> requestObservableMain(final Type type,
                                                    final Map<String, String> params,
                                                    final Map<String, String> files,
                                                    final boolean enableGzip,
                                                    final boolean isNetLog, final boolean shouldEncrypt) {
        return Observable.just("")
                .map(new Func1<Object, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(Object o) {
                        return requestWithRetry(type, params, files, enableGzip, isNetLog, shouldEncrypt);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ResultInfo<T>>() {
                    @Override
                    public ResultInfo<T> call(Throwable throwable) {
                        LogUtil.error(throwable.getMessage());
                        return null;
                    }
                });
    }
}
