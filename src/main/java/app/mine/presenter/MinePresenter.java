/*
 * Loads the page's template list and the user's profile from two API URLs, sending the session's
 * user id and registering each request through addSubscription, with results observed on the main
 * thread. A code of 1 with data goes to showTemplates or showUserInfo, and every other outcome
 * goes to showError. Only loadTemplates sets and clears the inherited loading flag, which it and
 * the fragment check through isLoading before starting a template load.
 */
package app.mine.presenter;

import net.ellazo.ApiUrls;
import app.base.BasePresenter;
import app.mine.contract.MineView;
import net.rentarex.SimpleRequest;
import app.user.session.UserSession;

import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.mine.bean.TemplateData;
import com.ixlerel.weather.mine.bean.UserPersonal;

import rx.Subscriber;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 *  首页
 */
public class MinePresenter extends BasePresenter<MineView> {

	/**
	 * 获取模板数据
	 */
	public void loadTemplates() {
		// Returns at once while a template request is still in flight, so repeated triggers do not
		// stack requests.
		if (isLoading()) return;
		// The view may be detached, so each view call is guarded.
		if (null != view) {
			view.showLoading();
		}
		loading = true;
		Map<String, String> params = buildParams(ApiUrls.getInstance().toolsListUrl());
		params.put("userid", UserSession.getInstance().getUserId());
		addSubscription(SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
			.requestWithUrlMain(
					ApiUrls.getInstance().toolsListUrl(),
					new TypeToken<ResultInfo<TemplateData>>() {
					}.getType(),
					params,
					getHeaders(),
					showLoading,
					showErrorTip,
					useCache)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResultInfo<TemplateData>>() {
					@Override
					public void onNext(ResultInfo<TemplateData> rs) {
						loading = false;
						if (null != view) {
							if (rs != null) {
								// Code 1 means success. A success without data becomes -2, and any
								// other code is passed on with the server's own message.
								if (1 == rs.getCode()) {
									if (null != rs.getData()) {
										view.showTemplates(rs.getData());
									} else {
										view.showError(-2, "TAB为空");
									}
								} else {
									view.showError(rs.getCode(), rs.getMsg());
								}
							} else {
								// -1 means the request broke off without any result.
								view.showError(-1, "服务器返回数据格式不正确");
							}
						}
					}

					@Override
					public void onCompleted() {
						if (null != view) {
							// complete is called after onNext, so the view sees the data or the
							// error before it.
							view.complete();
						}
					}

					@Override
					public void onError(Throwable e) {
						// The flag is cleared on failure too, so the next refresh or resume can
						// start a new template load.
						loading = false;
						if (null != view) {
							view.showError(-1, "请求失败,请检查网络连接状态");
						}
					}
				}));
	}
	
	/**
	 * 获取用户信息
	 */
	public void loadUserInfo() {
		// Unlike loadTemplates, there is no isLoading guard here, so this can run alongside a
		// template load. The shared loading flag belongs to the template load and is left alone.
		Map<String, String> params = buildParams(ApiUrls.getInstance().personalCenterUrl());
		params.put("userid", UserSession.getInstance().getUserId());
		addSubscription(SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
				.requestWithUrlMain(
						ApiUrls.getInstance().personalCenterUrl(),
						new TypeToken<ResultInfo<UserPersonal>>() {
						}.getType(),
						params,
						getHeaders(),
						showLoading,
						showErrorTip,
						useCache)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResultInfo<UserPersonal>>() {
					@Override
					public void onNext(ResultInfo<UserPersonal> rs) {
						if (null != view) {
							if (rs != null) {
								if (1 == rs.getCode()) {
									// A success without data reuses the same -2 code and message
									// as the template load.
									if (null != rs.getData()) {
										view.showUserInfo(rs.getData());
									} else {
										view.showError(-2, "TAB为空");
									}
								} else {
									view.showError(rs.getCode(), rs.getMsg());
								}
							} else {
								view.showError(-1, "服务器返回数据格式不正确");
							}
						}
					}
					
					@Override
					public void onCompleted() {
						if (null != view) {
							view.complete();
						}
					}
					
					@Override
					public void onError(Throwable e) {
						// A failure here leaves the loading flag untouched, since only template
						// loads own it.
						if (null != view) {
							view.showError(-1, "请求失败,请检查网络连接状态");
						}
					}
				}));
	}
}
