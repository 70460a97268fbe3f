/*
 * View callbacks for loading the app configuration: a loading state, the loaded config, or an
 * error.
 */
package app.weather.contract;

import com.ixlerel.weather.splash.bean.AppConfigBean;

import app.weather.core.base.BaseView;

public interface AppConfigView extends BaseView {

    void showLoadingView();

    void showConfigData(AppConfigBean appConfigBean);

    void showConfigDataError(int serverError, String msg);

}
