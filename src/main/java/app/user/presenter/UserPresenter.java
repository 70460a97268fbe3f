/*
 * Sends account requests and log reports to backend endpoints and turns each reply into a
 * ResultCallback outcome. requestUserInfo posts a login request, registers it through the
 * inherited addSubscription, and notifies the attached view when the stream completes. sendNetLog
 * and uploadLog each build a parameter map and hand it to postLog, which performs the request and
 * maps the reply. A reply code of 1 means success; any other code is forwarded with the server
 * message, and a null reply becomes code -1. Replies are observed on the Android main thread.
 */
package app.user.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import common.codec.Base64Encoder;
import app.AppContext;
import app.base.BasePresenter;
import app.util.DeviceUtils;

import app.user.session.UserSession;
import app.user.view.UserView;
import net.ellazo.ApiUrls;
import net.rentarex.SimpleRequest;
import ui.callback.ResultCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.GoagalInfo;
import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.base.bean.NetLogInfo;
import com.ixlerel.weather.user.bean.UserInfo;

import rx.Subscriber;
import rx.functions.Action1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 *用户信息相关操作控制层
 */

public class UserPresenter extends BasePresenter<UserView> {
	
	/**
	 * 用户 后台接口，获取用户信息
	 */
	public void requestUserInfo(final String userId, final ResultCallback callback) {
		// The same URL is passed to the inherited buildParams, so the base map is built for the
		// endpoint the request goes to.
		String url = ApiUrls.getInstance().guestLoginUrl();
		final Map<String, String> params = buildParams(url);
		// With an empty userId the "userid" key is left out, and the request relies on the
		// "equipment" value added next.
		if (!TextUtils.isEmpty(userId)) {
			params.put("userid", userId);
		}
		params.put("equipment", GoagalInfo.get().getUid(AppContext.getContext().getApplicationContext()));
		// Results are observed on the Android main thread, so the callback and the view can update
		// UI directly.
		addSubscription(SimpleRequest.create(context)
				.requestWithUrlMain(url, new TypeToken<ResultInfo<UserInfo>>() {
				}.getType(), params, getHeaders(), isEncrypt, isPostReq, isNewPost)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Subscriber<ResultInfo<UserInfo>>() {
							@Override
							public void onCompleted() {
								// complete() runs only when the stream ends normally and a view is
								// attached; onError never reaches the view.
								if (view != null) {
									view.complete();
								}
							}
							
							@Override
							public void onError(Throwable e) {
								// Any failure of the stream becomes code -1 with a network-check
								// message, and the Throwable itself is not passed on.
								if (callback != null) {
									callback.onError(-1, "登录失败：请求失败,请检查网络连接状态");
								}
							}
							
							@Override
							public void onNext(ResultInfo<UserInfo> result) {
								if (callback != null) {
									if (result != null) {
										// Example: code 1 with data calls onResult with the
										// UserInfo; code 1 with null data gives onError(-1, ...);
										// code 0 gives onError(0, server message).
										if (1 == result.getCode()) {
											if (result.getData() != null) {
												callback.onResult(result.getData());
											} else {
												callback.onError(-1, "服务器返回数据格式不正确");
											}
										} else {
											callback.onError(result.getCode(), result.getMsg());
										}
									} else {
										callback.onError(-1, "请求失败,请检查网络连接状态");
									}
								}
							}
						}));
	}
	
	/**
	 * 组装网络日志上报参数并上报
	 */
	public void sendNetLog(int actionType, NetLogInfo netLogInfo, String url, final ResultCallback callback) {
		// A null info object is replaced so the device fields below can still be filled in.
		if (netLogInfo == null) {
			netLogInfo = new NetLogInfo();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("actionType", String.valueOf(actionType));
		params.put("url", url);
		if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
			params.put("userid", UserSession.getInstance().getUserId());
		}
		netLogInfo.setSite_id("app_server");
		netLogInfo.setSoft_id("");
		// Device and app details are written onto the caller's object, overwriting any values it
		// already held.
		netLogInfo.setVersion_code(DeviceUtils.getVersionCode() + "");
		netLogInfo.setImeil(WZApplication.mUuid);
		netLogInfo.setBrand(Build.BRAND);
		netLogInfo.setModel(Build.MODEL);
		netLogInfo.setActionType(actionType);
		// 获取连网的状态
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) WZApplication.getInstance().getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, the network type keeps whatever value the object already had.
		if (activeNetInfo != null) {
			netLogInfo.setNetworkType(activeNetInfo.getType());
		}
		String jsonParams = new Gson().toJson(netLogInfo, new TypeToken<NetLogInfo>() {
		}.getType());
		// If encoding throws, "params" is absent from the map, but the report is still sent.
		try {
			params.put("params", URLEncoder.encode(jsonParams, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postLog(ApiUrls.getInstance().netLogUrl(), params, callback);
	}
	
	/**
	 * 上报日志
	 */
	public void uploadLog(String msg, final ResultCallback callback) {
		Map<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
			params.put("userid", UserSession.getInstance().getUserId());
		}
		
		// The message is wrapped as {"log": msg} and then Base64-encoded, so the server receives
		// an encoded JSON string rather than raw text.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("log", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getBytes() uses the platform default charset.
		msg = Base64Encoder.encode((jsonObject.toString()).getBytes());
		params.put("msg", msg);
		postLog(ApiUrls.getInstance().logVersionUpgradeErrorUrl(), params, callback);
	}

	/**
	 * 发送日志上报
	 */
	public void postLog(String url, Map<String, String> params, final ResultCallback callback) {
		// This request is built from the application context rather than the inherited context
		// field, and it is not passed to addSubscription.
		SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
				.requestWithUrl(url, new TypeToken<ResultInfo<JSONObject>>() {
				}.getType(), params, false)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultInfo<JSONObject>>() {
			@Override
			public void call(ResultInfo<JSONObject> result) {
				if (callback != null) {
					if (result != null) {
						// Success carries no payload: onResult receives null, so callers learn
						// only that the upload was accepted.
						if (1 == result.getCode()) {
							callback.onResult(null);
						} else {
							callback.onError(result.getCode(), result.getMsg());
						}
					} else {
						callback.onError(-1, "上报失败");
					}
				}
			}
		});
	}
	
}
