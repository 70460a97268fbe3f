/*
 * Binds each MineTemplate row of a RecyclerView list by setting its title and filling a nested
 * YYGridView with a TemplateTabAdapter built from the row's template items. Tapping a grid cell
 * looks up the item at that position in that grid adapter's list and passes its jump URL to
 * Router.open.
 */
package app.mine.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import app.router.Router;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.mine.bean.MineTemplate;
import com.ixlerel.weather.mine.bean.TemplateItem;
import com.ixlerel.weather.view.widget.YYGridView;

import java.util.List;

public class MineTemplateAdapter extends BaseQuickAdapter<MineTemplate, BaseViewHolder> {

    public MineTemplateAdapter(@Nullable List<MineTemplate> data) {
        super(R.layout.recycler_item_mine_template, data);
    }

    @Override
    public void convert(BaseViewHolder helper, MineTemplate item) {
        // A null item leaves the recycled row's views as they were.
        if (null != item) {
            helper.setText(R.id.item_tv_title, item.getTitle());
            YYGridView view = helper.getView(R.id.item_tv_grid);
            // A transparent selector removes the grid's default press highlight on cells.
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // A new grid adapter is built on every bind, and the click listener below reads from
            // this exact instance.
            final TemplateTabAdapter adapter = new TemplateTabAdapter(getContext(),
                    item.getTemplate());
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<TemplateItem> templates = adapter.getTemplates();
                    // A null list or an out-of-range position is ignored rather than throwing.
                    if (null != templates && templates.size() > position) {
                        Router.open(templates.get(position).getJump_url());
                    }
                }
            });
            view.setAdapter(adapter);
        }
    }
}
