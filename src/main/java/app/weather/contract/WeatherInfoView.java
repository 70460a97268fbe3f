/*
 * View callbacks that receive weather info data or a network error code and message.
 */
package app.weather.contract;

import com.ixlerel.weather.index.bean.WeatherInfoBean;

import app.weather.core.base.BaseView;

public interface WeatherInfoView extends BaseView {

    void setWeatherInfo(WeatherInfoBean bean);

    void showNetError(int code, String msg);
}
