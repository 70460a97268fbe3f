/*
 * Binds city weather cards: condition with low/high, current temperature, icon, and a horizontal
 * row of equally weighted daily forecast views rebuilt on each bind. A city whose is_position is
 * "1" shows a location icon and never a delete icon. Other cities show delete only while
 * showDelete is set, and a click on it hands the item to deleteListener. setShowDelete rebinds
 * every row so the flag takes effect.
 */
package app.weather.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.weather.util.WeatherIconMapper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.bean.WeatherInfo;

import java.util.List;

public class CardAdapter extends BaseQuickAdapter<CardCityInfo, BaseViewHolder> {

    public boolean showDelete;

    public CardAdapter(@Nullable List<CardCityInfo> data) {
        super(R.layout.recycler_item_card_city, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CardCityInfo item) {
        // The tag is overwritten on each bind, so a reused row always carries its current item.
        helper.itemView.setTag(item);
        if (item != null) {
            // Example: weather_text "Sunny", low 3, high 12 and temperature 8 show "Sunny 3°/12°"
            // and "8°". A null getter prints "null".
            helper.setText(R.id.item_subname, String.format("%s %s°/%s°", item.getWeather_text(), item.getLow(), item.getHigh()))
                    .setText(R.id.item_weather, String.format("%s°", item.getTemperature()));

            TextView title = helper.getView(R.id.item_name);
            title.getPaint().setFakeBoldText(true);
            title.setText(item.getLocation());

            ((ImageView) helper.getView(R.id.item_ic_weather)).setImageResource(
                    WeatherIconMapper.getIconRes(item.getWeather_code()));

            LinearLayout weatherLinearLayout = helper.getView(R.id.item_weathers);
            // Rows are recycled, so without this the previous city's forecast views would stay and
            // new ones would pile up after them.
            weatherLinearLayout.removeAllViews();
            weatherLinearLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置线性布局方向
            List<WeatherInfo> weatherList = item.getDaily();
            if (weatherList != null && weatherList.size() > 0) {
                for (int i = 0; i < weatherList.size(); i++) {
                    WeatherInfo weatherResponse = weatherList.get(i);
                    // With MATCH_PARENT width and weight 1, each forecast day gets an equal share
                    // of the row.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); // 设置每个子视图的布局参数
                    View subview = View.inflate(weatherLinearLayout.getContext(), R.layout.view_weather_list, null);
                    layoutParams.weight = 1; // 设置每个子视图的权重
                    weatherLinearLayout.addView(subview, layoutParams); // 添加子视图到线性布局
                    ((ImageView) subview.findViewById(R.id.view_item_weather_icon)).setImageResource(
                            WeatherIconMapper.getIconRes(weatherResponse.getWeather_code()));
                    ((TextView) subview.findViewById(R.id.view_item_weather_name)).setText(weatherResponse.getDate());
                    ((TextView) subview.findViewById(R.id.view_item_weather_tx)).setText(String.format("%s°/%s°",
                            weatherResponse.getLow(),
                            weatherResponse.getHigh()));
                }
            }

            View locationImg = helper.getView(R.id.item_ic_location);
            ImageView deleteImg = helper.getView(R.id.item_delete_icon);
            // Compared as the string "1"; null or any other value is treated as a removable city.
            if ("1".equals(item.getIs_position())) {
                deleteImg.setVisibility(View.GONE);
                locationImg.setVisibility(View.VISIBLE);
            } else {
                locationImg.setVisibility(View.GONE);
                deleteImg.setVisibility(showDelete ? View.VISIBLE : View.GONE);
                // The listener is replaced on every bind so it reports the row's current item, not
                // one bound earlier to the same holder.
                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.onDelete(item);
                        }
                    }
                });
            }

        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    /**
     * While null, delete clicks do nothing.
     */
    public OnDeleteListener deleteListener;

    public interface OnDeleteListener {
        void onDelete(CardCityInfo cityInfo);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }
}
