/*
 * Hosts a single fragment chosen by the launching intent. initViews shows the optional "title"
 * extra on the title bar and makes a tap on the title close the screen. initData asks
 * WeatherPageManager for the fragment matching the "target_id" extra and places it in the frame
 * layout. An unrecognised id shows a toast and finishes the activity instead.
 */
package com.ixlerel.weather.index.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.weather.pager.WeatherPageManager;
import app.weather.core.util.ToastUtil;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.base.BaseActivity;
import com.ixlerel.weather.view.widget.CommentTitleView;

public class FragContainerActivity extends BaseActivity {
    @Override
    public void initData() {
        String targetId = getIntent().getStringExtra("target_id");
        Fragment fragment = WeatherPageManager.getInstance().createFragment(targetId);
        if (fragment == null) {
            ToastUtil.show("未识别的target_id！");
            finish();
            return;
        }
        replaceFragment(R.id.frame_layout, fragment);
    }

    @Override
    public void initViews() {
        CommentTitleView titleView = findViewById(R.id.title_view);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
        titleView.setOnTitleClickListener(new CommentTitleView.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_activity_frag_container);
    }

    /**
     * Replaces whatever the given container holds with the fragment; commit() is asynchronous, so
     * the fragment is attached after the current main-thread work finishes.
     */
    public void replaceFragment(@IdRes int mainFrameId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(mainFrameId, fragment).commit();
    }
}
