/*
 * Callbacks MinePresenter uses to push loading state, the template list, the user profile and
 * error codes to the screen.
 */
package app.mine.contract;

import com.ixlerel.weather.mine.bean.TemplateData;
import com.ixlerel.weather.mine.bean.UserPersonal;

import app.weather.core.base.BaseView;

public interface MineView extends BaseView {

    void showTemplates(TemplateData data);

    void showError(int code, String msg);

    void showLoading();

    void showUserInfo(UserPersonal userPersonal);
}
