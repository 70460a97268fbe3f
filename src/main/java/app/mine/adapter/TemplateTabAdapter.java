/*
 * Supplies the cells of a grid of template items, each showing an item's title and its icon loaded
 * through ImageLoader. Inflated cell views are reused by keeping a TabViewHolder in the view's
 * tag. The list given to the constructor is held as-is and exposed through getTemplates, so a
 * click listener can map a grid position back to its item.
 */
package app.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.weather.core.image.ImageLoader;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.mine.bean.TemplateItem;

import java.util.List;

public class TemplateTabAdapter extends BaseAdapter {

    public final List<TemplateItem> templates;
    public final Context context;
    public final LayoutInflater inflater;

    public TemplateTabAdapter(Context context, List<TemplateItem> templates) {
        this.context = context;
        this.templates = templates;
        this.inflater = LayoutInflater.from(context);
    }

    public List<TemplateItem> getTemplates() {
        return templates;
    }

    @Override
    public int getCount() {
        // A null or empty list gives a count of 0, so the grid shows no cells.
        if (null != templates && templates.size() > 0) {
            return templates.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check here, so this relies on the grid only asking for
        // positions below getCount.
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so click handling must go by position, as MineTemplateAdapter does.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder viewHolder = null;
        // A fresh view is inflated only when none is offered for reuse, and its holder is stored
        // as the tag so the else branch can read it back.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.recycler_item_template_tab, null);
            viewHolder = new TabViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TabViewHolder) convertView.getTag();
        }
        // Whether the view is new or reused, both title and icon are set again so a reused cell
        // never keeps the previous item's content.
        TemplateItem item = (TemplateItem) getItem(position);
        viewHolder.titleView.setText(item.getTitle());
        ImageLoader.getInstance().load(viewHolder.iconView, item.getIcon());
        return convertView;
    }

    /**
     * Caches the two child view lookups so findViewById runs once per inflated cell instead of on
     * every getView call.
     */
    public static class TabViewHolder {

        public TextView titleView;
        public ImageView iconView;

        public TabViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.item_template_tab_title);
            iconView = (ImageView) view.findViewById(R.id.item_template_tab_icon);
        }
    }
}
