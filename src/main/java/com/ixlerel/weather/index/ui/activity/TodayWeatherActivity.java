/*
 * Shows the home IndexFragment for one city as a separate screen. startWeatherActivity passes the
 * city id and name as extras, and onCreate builds the fragment from them and places it in the
 * container. After a recreation, the fragment is taken back from the FragmentManager under the key
 * written in onSaveInstanceState instead of being built again.
 */
package com.ixlerel.weather.index.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import weather.index.home.IndexFragment;
import app.router.Router;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.base.BaseActivity;

public class TodayWeatherActivity extends BaseActivity {

    public IndexFragment indexFragment;

    public static void startWeatherActivity(String cityId, String cityName) {
        Intent intent = Router.intentForClass(TodayWeatherActivity.class.getName());
        intent.putExtra("cityId", cityId);
        intent.putExtra("selectArea", cityName);
        Router.startIntent(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_activity_container);
        if (savedInstanceState != null) {
            indexFragment = (IndexFragment) getSupportFragmentManager().getFragment(savedInstanceState, "IndexHomeFragment");
        } else {
            indexFragment = IndexFragment.newInstance(getIntent().getStringExtra("cityId"), getIntent().getStringExtra("selectArea"));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_main, indexFragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the fragment reference under this key lets onCreate find the same instance after
        // the activity is recreated.
        getSupportFragmentManager().putFragment(outState, "IndexHomeFragment", indexFragment);
    }
}
