/*
 * One tab cell: it inflates a layout holding a title `TextView` and an icon `ImageView`, and keeps
 * a normal and a selected icon URL. `bind` sets the title and URLs and loads the normal icon.
 * `setTabSelected` then sets the title's selected state and loads whichever URL fits. When built
 * from XML, attributes supply the title, text size, icon and initial selected state.
 */
package com.ixlerel.weather.index.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.weather.core.image.ImageLoader;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.util.ScreenUtils;

public class MainTabView extends FrameLayout {

    public String iconUrl;
    /**
     * Loaded in place of `iconUrl` while selected; if it is empty, the normal icon is used.
     */
    public String selectedIconUrl;
    public String targetId;
    public ImageView iconView;
    public TextView titleView;

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_main_tab_layout, this);
        titleView = (TextView) findViewById(R.id.view_btn_text);
        iconView = (ImageView) findViewById(R.id.view_btn_icon);

        // Runs only when inflated from XML; cells built with just a context skip it.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.at.weather.R.styleable.MainTabView);
            String titleText = typedArray.getString(com.at.weather.R.styleable.MainTabView_tabTitle);
            // Read as a plain integer and applied as sp, defaulting to 10.
            int textSize = typedArray.getInt(com.at.weather.R.styleable.MainTabView_tabTextSize, 10);
            boolean selected = typedArray.getBoolean(com.at.weather.R.styleable.MainTabView_tabSelected, false);

            titleView.setText(titleText);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            Drawable drawable = typedArray.getDrawable(com.at.weather.R.styleable.MainTabView_tabIcon);
            iconView.setImageDrawable(drawable);
            // At this point both URLs are still null, so only the title's state changes and the
            // XML drawable stays.
            setTabSelected(selected);
            // The `TypedArray` must not be read after `recycle`.
            typedArray.recycle();
        }
    }

    public void setIconSize( int width, int height) {
        if (iconView != null) {
            // The cast needs the icon's parent in the inflated layout to be a `RelativeLayout`; a
            // 5 dp bottom margin is also set.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ScreenUtils.dip2px(5f));
            layoutParams.width = width;
            layoutParams.height = height;
            iconView.setLayoutParams(layoutParams);
        }
    }

    public void bind(String title, String iconUrl, String selectedIconUrl, String target_id) {
        titleView.setText(title);
        this.iconUrl = iconUrl;
        this.selectedIconUrl = selectedIconUrl;
        this.targetId = target_id;
        // Always starts with the normal icon; a later `setTabSelected(true)` swaps in the selected
        // one.
        ImageLoader.getInstance().load(iconView, this.iconUrl);
    }

    @Override
    public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
    }

    public void setTabSelected(boolean selected) {
        if (getContext() == null) {
            return;
        }

        if (titleView != null) {
            titleView.setSelected(selected);
        }

        if (iconView != null) {
            if (selected && !TextUtils.isEmpty(selectedIconUrl)) {
                ImageLoader.getInstance().load(iconView, selectedIconUrl);
            } else {
                // With both URLs empty, the current image is left as it is.
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.getInstance().load(iconView, iconUrl);
                }
            }
        }
    }
}
