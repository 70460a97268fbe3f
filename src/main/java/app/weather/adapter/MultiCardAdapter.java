/*
 * Binds search result cities with two layouts picked by item type. Type 0 shows only the area
 * name. Type 1 also shows a horizontal row of daily forecasts with the low and high temperatures
 * on separate lines. The add button is registered as a child click view, so the library reports
 * its clicks to the adapter's child-click listener. The button and the row both carry the item as
 * their tag.
 */
package app.weather.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.weather.util.WeatherIconMapper;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.bean.WeatherInfo;

import java.util.List;

public class MultiCardAdapter extends BaseMultiItemQuickAdapter<CardCityInfo, BaseViewHolder> {
    public MultiCardAdapter(@Nullable List<CardCityInfo> data) {
        super(data);

        // Items whose getItemType returns 0 or 1 get these layouts, and convert dispatches on the
        // same two codes.
        addItemType(0, R.layout.recycler_item_search_city);
        addItemType(1, R.layout.recycler_item_search_city_details);

        // 设置相应的点击事件
        addChildClickViewIds(R.id.item_btn_add);
    }
    @Override
    public void convert(BaseViewHolder helper, CardCityInfo item) {
        // Both layouts must contain item_btn_add, because it is looked up for every type. The item
        // must not be null here, since getItemType is called before the null checks in the bind
        // methods.
        helper.getView(R.id.item_btn_add).setTag(item);
        helper.itemView.setTag(item);
        switch (item.getItemType()) {
            case 0:
                bindCity(helper,item);
                break;
            case 1:
                bindCityDetails(helper,item);
                break;
            // Other types get only the two tags and no content.
            default:
                break;
        }
    }

    /**
     * Both bind methods set a bold area name, so type 0 rows show the name alone.
     */
    public final void bindCity(BaseViewHolder helper, CardCityInfo item) {
        if (item != null) {
            TextView tvName = helper.getView(R.id.item_tv_name);
            tvName.getPaint().setFakeBoldText(true);
            tvName.setText(item.getArea());
        }
    }

    public final void bindCityDetails(BaseViewHolder helper, CardCityInfo item) {
        if (item != null) {
            // 获取TextView
            TextView tvName = helper.getView(R.id.item_tv_name);
            tvName.getPaint().setFakeBoldText(true);
            tvName.setText(item.getArea());

            // 获取LinearLayout
            LinearLayout weatherLinearLayout = helper.getView(R.id.item_weathers);

            // 移除之前的视图
            weatherLinearLayout.removeAllViews();

            // 设置线性布局方向
            weatherLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // 加载数据源
            List<WeatherInfo> weatherList = item.getDaily();

            // A null or empty daily list leaves the row empty after the views above were cleared.
            if (weatherList != null && weatherList.size() > 0) {
                // 添加新视图
                for (int i = 0; i < weatherList.size(); i++) {
                    WeatherInfo weatherResponse = weatherList.get(i);
                    // 设置每个子视图的布局参数
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Uses the search-specific sub-layout. Each day shows low above high, e.g. low
                    // 3 and high 12 give "3°\n12°".
                    View subview = View.inflate(weatherLinearLayout.getContext(), R.layout.view_weather_search_list, null);
                    // 设置每个子视图的权重
                    layoutParams.weight = 1;
                    // 添加子视图到线性布局
                    weatherLinearLayout.addView(subview, layoutParams);

                    // 加载每个子视图的数据
                    ((ImageView) subview.findViewById(R.id.view_item_weather_icon)).setImageResource(
                            WeatherIconMapper.getIconRes(weatherResponse.getWeather_code()));
                    ((TextView) subview.findViewById(R.id.view_item_weather_name)).setText(weatherResponse.getDate());
                    ((TextView) subview.findViewById(R.id.view_item_weather_tx)).setText(String.format("%s°", weatherResponse.getLow()) + "\n" +
                            String.format("%s°", weatherResponse.getHigh()));
                }
            }
        }
    }


}
