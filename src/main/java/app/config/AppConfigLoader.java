/*
 * Builds the request that fetches the app configuration. It reads the login token and user ID from
 * the shared UserSession, adds each only when it is non-empty, and sends them to the config URL
 * through SimpleRequest. It returns the Observable of the parsed ResultInfo<AppConfigBean> without
 * subscribing to it.
 */
package app.config;

import android.text.TextUtils;

import app.AppContextHolder;
import app.base.BasePresenter;
import app.user.session.UserSession;
import net.ellazo.ApiUrls;
import net.rentarex.SimpleRequest;

import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.splash.bean.AppConfigBean;

import rx.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * APP配置加载工具类
 */
public class AppConfigLoader {

    /**
     * 加载APP配置信息
     */
    public static Observable<ResultInfo<AppConfigBean>> loadAppConfig() {
        // A logged-out user yields an empty map, so the request still goes out with no parameters.
        Map<String, String> params = new HashMap<>();

        // 添加登录token（如果有登录）
        if (!TextUtils.isEmpty(UserSession.getInstance().getLoginToken())) {
            params.put("login_token", UserSession.getInstance().getLoginToken());
        }

        // 添加用户ID（如果有登录）
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            params.put("userid", UserSession.getInstance().getUserId());
        }

        return SimpleRequest.create(AppContextHolder.getContext())
                .requestWithUrlMain(ApiUrls.getInstance().getConfigUrl(),
                        new
                                com.google.gson.reflect.TypeToken<ResultInfo<AppConfigBean>>() {}.getType(),

                        params,
                        BasePresenter.showLoading,
                        BasePresenter.showError,
                        BasePresenter.useCache);
    }
}
