/*
 * Adapter for a list of hot city names using the convertView and tag view-holder pattern. Cities
 * whose is_mine is "1" get a highlight colour and a location drawable on the right. All others get
 * grey text and no drawable. Both branches set colour and drawable because reused views may still
 * show the other state.
 */
package app.weather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.city.bean.HotCityInfo;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {

    public final Context context;
    public List<HotCityInfo> cities;
    public final LayoutInflater inflater;

    public HotCityAdapter(Context context, List<HotCityInfo> cities) {
        this.context = context;
        this.cities = cities;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces a null list with a new empty one and stores it, so callers get a live list.
     * Changing it does not call notifyDataSetChanged.
     */
    public List<HotCityInfo> getCities() {
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not asked for any position.
        return cities != null && cities.size() > 0 ? cities.size() : 0;
    }

    @Override
    public HotCityInfo getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setCities(List<HotCityInfo> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCityViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout params on the row layout's root are not applied when
            // inflating.
            convertView = inflater.inflate(R.layout.recycler_item_hot_city, null);
            holder = new HotCityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotCityViewHolder) convertView.getTag();
        }

        HotCityInfo city = getItem(position);
        holder.getNameView().setText(city.getCity());
        // 如果当前城市为定位城市
        if ("1".equals(city.getIs_mine())) {
            holder.getNameView().setTextColor(Color.parseColor("#19B2FF"));
            holder.getNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_city_location), null);
        } else {
            // This reset is needed because a recycled view may still carry the highlight colour
            // and drawable.
            holder.getNameView().setTextColor(Color.parseColor("#333333"));
            holder.getNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        return convertView;
    }

    /**
     * Cached on the row's tag so findViewById runs only once per inflated row.
     */
    public class HotCityViewHolder {
        public TextView nameView;
        public View rootView;

        public HotCityViewHolder(View convertView) {
            nameView = convertView.findViewById(R.id.item_hot_name);
            rootView = convertView.findViewById(R.id.hot_item_root_view);
        }

        public TextView getNameView() {
            return nameView;
        }
    }
}
