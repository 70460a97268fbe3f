/*
 * Hosts a DayForecastFragment in R.id.fragment_content and passes a LocationInfo to CityManager
 * when the screen is destroyed. onCreate sets the status bar mode and the content view. initViews
 * reads the selected flag, installs the fragment and calls cancelCallback on CityManager.
 * closeFinish stores a LocationInfo and finishes, and onDestroy hands the stored value to
 * notifyLocated.
 */
package com.ixlerel.weather.city.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import citymanager.CityManager;
import app.city.index.DayForecastFragment;
import app.weather.core.util.StatusBarHelper;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.base.BaseActivity;
import com.ixlerel.weather.location.LocationInfo;

public class CityManagerActivity extends BaseActivity {

    public String selectedFlag;
    public LocationInfo locationInfo;

    /**
     * The field must be set before finish() because onDestroy reads it.
     */
    public void closeFinish(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // A missing or empty "selected" extra becomes "0", so the fragment always gets a non-empty
        // flag.
        selectedFlag = getIntent().getStringExtra("selected");
        if (TextUtils.isEmpty(selectedFlag)) {
            selectedFlag = "0";
        }

        getSupportFragmentManager().beginTransaction().replace(
                R.id.fragment_content, new DayForecastFragment(0, selectedFlag)).commit();

        CityManager.getInstance().cancelCallback();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarMode(true, this);
        setContentView(R.layout.activity_city_manager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationInfo is still null here unless closeFinish ran earlier, so notifyLocated can
        // receive null.
        CityManager.getInstance().notifyLocated(locationInfo);
    }
}
