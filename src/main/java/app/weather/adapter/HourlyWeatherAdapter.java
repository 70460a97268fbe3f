/*
 * Binds one hour's forecast into a row of the hourly list: the time, the temperature with a degree
 * sign, and an icon that WeatherIconMapper resolves from the weather code.
 */
package app.weather.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.bean.WeatherIndexBean;

import app.weather.util.WeatherIconMapper;

import java.util.List;

public class HourlyWeatherAdapter extends BaseQuickAdapter<WeatherIndexBean.HourlyBean, BaseViewHolder> {

    public HourlyWeatherAdapter(List<WeatherIndexBean.HourlyBean> hourlyBeans) {
        super(R.layout.view_weather_hour_item, hourlyBeans);
    }

    @Override
    public void convert(BaseViewHolder helper, WeatherIndexBean.HourlyBean item) {
        // A null item is skipped, so the recycled row keeps its previous text and icon.
        if (item == null) {
            return;
        }

        helper.setText(R.id.weather_hour_time, item.getTime())
                .setText(R.id.weather_hour_degree, item.getTemperature() + "°");
        ((ImageView) helper.getView(R.id.weather_hour_icon)).setBackgroundResource(WeatherIconMapper.getIconRes(item.getWeather_code()));
    }

}
