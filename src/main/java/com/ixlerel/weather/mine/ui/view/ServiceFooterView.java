/*
 * A footer that inflates its own layout and opens the service agreement or privacy page in
 * WebViewActivity when the matching text is tapped.
 */
package com.ixlerel.weather.mine.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.webview.ui.WebViewActivity;

public class ServiceFooterView extends LinearLayout implements View.OnClickListener {


    /**
     * Only attribute-taking constructors exist, so code creating this view directly must pass an
     * AttributeSet, which may be null; this one uses a default style of 0.
     */
    public ServiceFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root adds the layout's children straight into this LinearLayout, so
        // the two ids below must exist in that layout or findViewById returns null.
        inflate(context, R.layout.view_service_layout,this);
        findViewById(R.id.user_agreement_text).setOnClickListener(this); // 服务协议
        findViewById(R.id.privacy_policy_text).setOnClickListener(this); // 隐私条款
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.user_agreement_text:
                WebViewActivity.loadUrl(getContext(),"http://docs.example/terms.html","《服务协议》");
                break;
            case R.id.privacy_policy_text:
                WebViewActivity.loadUrl(getContext(),"http://docs.example/privacy.html","《隐私条款》");
                break;
        }
    }
}
