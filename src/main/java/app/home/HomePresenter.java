/*
 * Routes the home screen by login state: it asks the user session to refresh user info, then has
 * the attached view open home on success or open the login page with the error code on failure.
 */
package app.home;

import app.base.BasePresenter;

import app.user.session.UserSession;
import ui.callback.ResultCallback;

/**
 * 主页面公共Presenter
 */
public class HomePresenter extends BasePresenter<HomeView> {
    /**
     * 根据用户登录状态跳转
     */
    public void navigateByLoginState() {
        UserSession.getInstance().refreshUserInfo(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (view != null) {
                    view.navToHome();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (view != null) {
                    view.navToLogin(errCode);
                }
            }
        });
    }

}
