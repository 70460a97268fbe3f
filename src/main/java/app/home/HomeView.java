package app.home;

import app.weather.core.base.BaseView;

/**
 * 主页面视图接口
 */
public interface HomeView extends BaseView {
    
    /**
     * 跳转到首页
     */
    void navToHome();

    /**
     * 跳转到登录页
     * @param errCode 错误码
     */
    void navToLogin(int errCode);
}
