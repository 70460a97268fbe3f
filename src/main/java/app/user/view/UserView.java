package app.user.view;

import app.weather.core.base.BaseView;

/**
 *登录和用户信息通用View接口
 */

public interface UserView extends BaseView {
}
