/*
 * Builds a row of tabs from a list of `PageBean` entries and tracks which one is selected.
 * `bindTabs` clears the row and drops entries whose target id is "3", "4" or "5". It then makes a
 * `MainTabView` for each remaining entry of type "0", "2", or "1" with an icon, and routes each
 * view's click to `handleTabClick`. `selectedIndex` is a position in `tabViews` and is shared by
 * `bindTabs`, `handleTabClick`, `selectTab` and `resetSelection`. The listener gets
 * `onTabSelected` for ordinary tabs and `onTabClicked` for entries that carry an `open_url`, which
 * never become selected. It gets `onTabReselected` when `doubleRefresh` is on and the selected tab
 * is tapped again.
 */
package com.ixlerel.weather.index.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import app.weather.core.image.ImageLoader;
import app.util.DeviceUtils;

import com.floodgate.prognosticate.variant.R;
import com.umeng.analytics.MobclickAgent;
import com.ixlerel.weather.splash.bean.PageBean;
import com.ixlerel.weather.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTabItem extends FrameLayout {

    public   List<MainTabView> tabViews;
    /**
     * -1 means no tab is selected; otherwise it is a position in `tabViews`, not a view id.
     */
    public int selectedIndex = -1;
    public OnTabChangeListener tabChangeListener;
    public boolean doubleRefresh;

    public MainTabItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated layout must contain `view_tab_layout`, which `bindTabs` looks up and fills.
        inflate(context, R.layout.view_main_table, this);
    }

    public void bindTabs(List<PageBean> list, int switchIndex) {
        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.view_tab_layout);
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllViews();
        }

        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }
        tabViews.clear();
        selectedIndex = -1;

        // Holds the `finalTable` indices of entries with an `open_url`; those link tabs are never
        // picked by `switchIndex`.
        List<Integer> filterIndex = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // Zero width with weight 1 makes the tabs using these params share the row's width
            // equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

            List<PageBean> finalTable = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                PageBean pageBean = list.get(i);
                // Dropped before indices are assigned, so ids count only kept entries. For target
                // ids [1, 3, 2], the entry with id 2 gets index 1.
                if ("3".equals(pageBean.getTarget_id()) || "4".equals(pageBean.getTarget_id())
                        || "5".equals(pageBean.getTarget_id())) {
                    continue;
                }
                finalTable.add(pageBean);
            }


            for (int i = 0; i < finalTable.size(); i++) {
                PageBean pageBean = finalTable.get(i);

                // Recorded for every type, even one that adds no view below.
                if (!TextUtils.isEmpty(pageBean.getOpen_url())) {
                    filterIndex.add(i);
                }

                // Entries of any type other than "0", "1" or "2" add no view.
                if ("0".equals(pageBean.getType())) {
                    MainTabView tabView = new MainTabView(getContext());
                    tabView.setTag(pageBean);
                    tabView.bind(pageBean.getText(), pageBean.getIcon(), pageBean.getIcon_check(), pageBean.getTarget_id());
                    tabLayout.addView(tabView, params);
                    // The view id and click position are the index in finalTable; handleTabClick
                    // finds the view's own place in tabViews, as skipped tabs add no view.
                    final int position = i;
                    tabView.setId(position);
                    tabView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTabClick(v, position);
                        }
                    });
                    tabViews.add(tabView);
                } else if ("1".equals(pageBean.getType())) {
                    // A type-1 tab without an icon adds no view, so the later tabs' places in
                    // tabViews are below their ids.
                    if (!TextUtils.isEmpty(pageBean.getIcon())) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ImageLoader.getInstance().load(imageView, pageBean.getIcon());

                        MainTabView frameLayout = new MainTabView(getContext());
                        // Clears the inflated title and icon so only the loaded image shows in
                        // this cell.
                        frameLayout.removeAllViews();
                        frameLayout.addView(imageView, new LayoutParams(DeviceUtils.dp2px(72), DeviceUtils.dp2px(68)));
                        frameLayout.setTag(pageBean);
                        final int position = i;
                        frameLayout.setId(position);
                        frameLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleTabClick(v, position);
                            }
                        });

                        // Height "1" gives a fixed 72×68 dp cell that takes no share of the
                        // weighted width.
                        if ("1".equals(pageBean.getHeight())) {
                            tabLayout.addView(frameLayout, new LinearLayout.LayoutParams(DeviceUtils.dp2px(72), DeviceUtils.dp2px(68)));
                        } else {
                            tabLayout.addView(frameLayout, params);
                        }
                        tabViews.add(frameLayout);
                    }
                } else if ("2".equals(pageBean.getType())) {
                    MainTabView tabView = new MainTabView(getContext());
                    tabView.setTag(pageBean);
                    // Type "2" shrinks the icon to 35×27 dp before binding.
                    tabView.setIconSize(ScreenUtils.dip2px(35f), ScreenUtils.dip2px(27f));
                    tabView.bind(pageBean.getText(), pageBean.getIcon(), pageBean.getIcon_check(), pageBean.getTarget_id());
                    tabLayout.addView(tabView, params);
                    final int position = i;
                    tabView.setId(position);
                    tabView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTabClick(v, position);
                        }
                    });
                    tabViews.add(tabView);
                }
            }

            // `switchIndex` is a `tabViews` position; a negative or too-large value leaves nothing
            // selected. The view id is its `finalTable` index, which is compared with
            // `filterIndex`.
            if (switchIndex > -1 && tabViews.size() > switchIndex) {
                boolean linkTab = false;
                for (int i : filterIndex) {
                    if (tabViews.get(switchIndex).getId() == i) {
                        linkTab = true;
                        break;
                    }
                }

                if (!linkTab) {
                    tabViews.get(switchIndex).setTabSelected(true);
                    selectedIndex = switchIndex;
                    if (tabChangeListener != null) {
                        // The listener is told only if it was set before `bindTabs` ran.
                        tabChangeListener.onTabSelected(switchIndex);
                    }
                }

            }
        }
    }

    /**
     * `index` is the `finalTable` index and only names the analytics event, for example 0 gives
     * "index_A1". Selection uses the view's own place in `tabViews`.
     */
    public final void handleTabClick(View view, int index) {
        if (view.getTag() != null) {

            PageBean pageBean = (PageBean) view.getTag();
            int position = tabViews.indexOf(view);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("position", "index_A" + (index +1));

            MobclickAgent.onEventObject(AppContext.getInstance().getApplicationContext(), "index_statistics", data);

            // With `doubleRefresh` on but no listener, control falls through and the same tab is
            // deselected and reselected.
            if (doubleRefresh && selectedIndex == position) {
                if (tabChangeListener != null) {
                    tabChangeListener.onTabReselected(position);
                    return;
                }
            }

            if (tabViews != null && tabViews.size() > position) {
                // Tabs with an `open_url` leave `selectedIndex` and the selected look unchanged
                // and only hand the view to `onTabClicked`.
                if (TextUtils.isEmpty(pageBean.getOpen_url())) {
                    if (selectedIndex > -1) {
                        tabViews.get(selectedIndex).setTabSelected(false);
                    }

                    tabViews.get(position).setTabSelected(true);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabSelected(position);
                    }
                    selectedIndex = position;
                } else {
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabClicked(view);
                    }
                }
            }
        }
    }

    /**
     * Ignores negative or already selected indices. When tabs exist, `index` must be below
     * `tabViews.size()`. The index is stored even with no tabs, and with `callback` false the
     * listener is not told.
     */
    public void selectTab(int index, boolean callback) {
        if (index < 0) {
            return;
        }

        if (this.selectedIndex == index) {
            return;
        }

        if (tabViews != null && tabViews.size() > 0) {
            if (selectedIndex > -1) {
                tabViews.get(selectedIndex).setTabSelected(false);
            }

            tabViews.get(index).setTabSelected(true);
        }

        selectedIndex = index;

        if (callback) {
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(selectedIndex);
            }
        }
    }

    /**
     * Clears the index and the selected look of its tab.
     */
    public void resetSelection() {
        // Checks bounds and -1 before touching a view; the index is cleared in every case.
        if (tabViews != null && tabViews.size() > selectedIndex && selectedIndex > -1) {
            tabViews.get(selectedIndex).setTabSelected(false);
        }
        selectedIndex = -1;
    }

    public void setDoubleRefresh(boolean doubleRefresh) {
        this.doubleRefresh = doubleRefresh;
    }

    public void setOnTabChangeListene(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Callbacks from `bindTabs` and `handleTabClick`; `onTabSelected` can also come from
     * `selectTab`.
     */
    public interface OnTabChangeListener {
        public void onTabSelected(int index);
        public void onTabClicked(View view);
        public void onTabReselected(int index);
    }
}
