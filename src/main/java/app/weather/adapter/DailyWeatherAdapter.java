/*
 * Binds one day's forecast into a row of the day list: a label of weekday, date and weather text,
 * a low/high temperature line, and an icon chosen by WeatherIconMapper from the weather code. The
 * item's tag picks the text style, so yesterday's row is dimmed and today's row is bold.
 */
package app.weather.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.bean.WeatherIndexBean;

import app.weather.util.WeatherIconMapper;

import java.util.List;

public class DailyWeatherAdapter extends BaseQuickAdapter<WeatherIndexBean.DailyBean, BaseViewHolder> {

    public DailyWeatherAdapter(List<WeatherIndexBean.DailyBean> dailyBeans) {
        super(R.layout.view_weather_day_item, dailyBeans);
    }

    @Override
    public void convert(BaseViewHolder helper, WeatherIndexBean.DailyBean item) {
        // A null item is not bound, so the recycled row keeps whatever it last showed.
        if (item == null) {
            return;
        }

        TextView timeTv = helper.getView(R.id.weather_day_time);
        TextView degreeTv = helper.getView(R.id.weather_day_degree);

        timeTv.setText(
                String.format("%s %s %s",
                        item.getWeek(),
                        item.getDate(),
                        item.getWeather_text())
        );

        // Low comes first; for example, low 12 and high 20 give "12°/20°".
        degreeTv.setText(String.format("%s°/%s°", item.getLow(), item.getHigh()));

        // Every branch sets both the color and the bold flag on both views. A recycled row styled
        // for one tag may be rebound to a day with another tag, so each property must be reset.
        if ("yesterday".equals(item.getTag())) {
            timeTv.setTextColor(Color.parseColor("#999999"));
            degreeTv.setTextColor(Color.parseColor("#999999"));
            timeTv.getPaint().setFakeBoldText(false);
            degreeTv.getPaint().setFakeBoldText(false);
        } else if ("today".equals(item.getTag())) {
            timeTv.setTextColor(Color.parseColor("#333333"));
            degreeTv.setTextColor(Color.parseColor("#333333"));
            timeTv.getPaint().setFakeBoldText(true);
            degreeTv.getPaint().setFakeBoldText(true);
        } else {
            timeTv.setTextColor(Color.parseColor("#333333"));
            degreeTv.setTextColor(Color.parseColor("#333333"));
            timeTv.getPaint().setFakeBoldText(false);
            degreeTv.getPaint().setFakeBoldText(false);
        }

        ((ImageView) helper.getView(R.id.weather_day_icon)).setBackgroundResource(WeatherIconMapper.getIconRes(item.getWeather_code()));
    }

}
