/*
 * Provides a panel that shows either a loading state or an error state over other content, with an
 * icon, a message and a menu button. At construction it inflates its child views into itself.
 * showLoading and showError switch between the two states, each first clearing the shared icon,
 * text, button and animation. The animation reference is kept between calls so a later state can
 * stop it. A tap reaches the refresh listener only while the panel is clickable: loading turns
 * taps off and showError turns them on.
 */
package com.ixlerel.weather.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.view.widget.ShapeTextView;

public class DataLoadingView extends RelativeLayout implements View.OnClickListener {
    public TextView contentText;//加载提示
    public ImageView iconView;
    /**
     * Taken from the icon's drawable in showLoading and cleared once stopped, so later stop calls
     * act on the animation currently shown.
     */
    public AnimationDrawable loadingAnim;
    public ShapeTextView menuButton;

    /**
     * Called on each tap while the panel is clickable, which is after showError.
     */
    public OnRefreshListener refreshListener;
    public OnFunctionListener functionListener;

    public DataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    public final void initView(Context context) {
        // Inflating with this view as the root makes the layout's views children of the panel, so
        // the lookups below find them.
        View.inflate(context, R.layout.view_data_empty, this);
        iconView = findViewById(R.id.iv_view_icon);

        contentText = findViewById(R.id.tv_view_content);

        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // to keep taps off until an error is shown.
        this.setOnClickListener(this);
        this.setClickable(false);

        menuButton = findViewById(R.id.btn_menu_fun);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
public interface OnFunctionListener{}

    /**
     * Empties the icon, text and menu button without changing visibility or clickability.
     */
    public void clearContent() {

        if (iconView != null) {
            iconView.setImageResource(0);
        }
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
            loadingAnim = null;
        }

        if (contentText != null) {
            contentText.setText("");
        }

        if (menuButton != null) {
            menuButton.setVisibility(GONE);
            menuButton.setOnClickListener(null);
        }

    }

    public void showError(String msg, int errorLogo) {
        setVisibility(View.VISIBLE);
        // Clears any animation and old content first, so the error icon replaces the loading
        // frames.
        resetViews();

        if (contentText != null) {
            contentText.setText(msg);
        }

        if (iconView != null) {
            // A zero errorLogo means no custom icon, so the default network error drawable is
            // used.
            if (errorLogo != 0)
                iconView.setImageResource(errorLogo);
            else
                iconView.setImageResource(R.drawable.ic_net_error);

        }
        // Turns taps on so that a tap calls the refresh listener.
        this.setClickable(true);
    }

    public void showErrorPanel(String msg, int errorLogo) {
        showError(msg, errorLogo);
    }

    public void showDefaultLoading() {
        String mloadingMsg = "加载中,请稍后...";
        showLoading(mloadingMsg);
    }

    public void showLoading(String msg) {
        setVisibility(View.VISIBLE);
        // Loading turns taps off, so onClick and the refresh listener don't fire until showError
        // turns them back on.
        this.setClickable(false);

        // Stops any earlier animation, running or not, before a new one is taken from the icon.
        if (loadingAnim != null) {
            loadingAnim.stop();
            loadingAnim = null;
        }

        if (menuButton != null) {
            menuButton.setVisibility(GONE);
            menuButton.setOnClickListener(null);
        }

        if (contentText != null) {
            contentText.setText(msg);
        }

        if (iconView != null) {
            iconView.setImageResource(R.drawable.loading_anim);
            // The drawable is read after setImageResource so it is the new one; the cast throws if
            // that resource is not an animation drawable.
            loadingAnim = (AnimationDrawable) iconView.getDrawable();
            loadingAnim.start();
        }
    }

    public void resetViews() {

        // Only a running animation is stopped and dropped; a stopped one keeps its reference until
        // showLoading replaces it.
        if (loadingAnim != null && loadingAnim.isRunning()) {
            loadingAnim.stop();
            loadingAnim = null;
        }

        if (iconView != null) {
            // Resource id 0 removes the current image.
            iconView.setImageResource(0);
        }

        if (contentText != null) {
            contentText.setText("");
        }

        if (menuButton != null) {
            menuButton.setVisibility(GONE);
            menuButton.setOnClickListener(null);
        }

    }

    public TextView getmLoadingText() {
        return contentText;
    }


    @Override
    public void onClick(View v) {

        // With no listener set, a tap does nothing.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }

    }

    @SuppressLint("WrongViewCast")
    public void setHeight(int height) {
        View view = findViewById(R.id.view_root_view);
        // The height, in pixels or a LayoutParams constant, is written into the existing params
        // object, so it applies on the view's next layout pass.
        view.getLayoutParams().height = height;
    }

    public void setOnFuctionListener(OnFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

}
