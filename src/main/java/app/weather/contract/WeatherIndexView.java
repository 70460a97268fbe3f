/*
 * View callbacks that receive weather index data or a network error code and message.
 */
package app.weather.contract;

import com.ixlerel.weather.index.bean.WeatherIndexBean;

import app.weather.core.base.BaseView;

public interface WeatherIndexView extends BaseView {

    void showWeatherIndex(WeatherIndexBean weatherIndexBean);

    void showNetError(int code, String msg);
}
