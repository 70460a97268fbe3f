/*
 * Shows detailed weather for one place. startActivity passes the values already shown elsewhere as
 * extras, and initViews displays them right away. onCreate then asks WeatherInfoPresenter for
 * fresh data, either for the given city id or, when there is none, for the device's located
 * position. When the presenter delivers a WeatherInfoBean, setWeatherInfo replaces the header
 * values and rebuilds the grid of six detail cells. complete closes the progress dialog, and
 * network errors only show a toast.
 */
package com.ixlerel.weather.index.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.weather.contract.WeatherInfoView;
import app.weather.presenter.WeatherInfoPresenter;
import app.router.Router;
import app.util.DeviceUtils;
import app.weather.core.util.ToastUtil;

import com.floodgate.prognosticate.variant.R;
import com.google.android.flexbox.FlexboxLayout;
import com.ixlerel.weather.base.BaseActivity;
import com.ixlerel.weather.index.bean.WeatherInfoBean;
import com.ixlerel.weather.location.LocationInfo;
import com.ixlerel.weather.location.PositionHelp;
import com.ixlerel.weather.view.widget.YYWeatherView;

/**
 * 天气信息属性
 */
public class WeatherInfoActivity extends BaseActivity implements WeatherInfoView {
    public YYWeatherView weatherView;
    public WeatherInfoPresenter presenter;
    public String location;
    public String cityId;

    /**
     * Each argument travels as a string extra under the key that initViews reads back; addressShow
     * is stored as "location" and winPower as "windScale".
     */
    public static void startActivity(String cityId, String addressShow, String temperature, String weatherTxt, String winDirection, String winPower, String humidity, String weatherCode) {
        Intent intent = Router.intentForClass(WeatherInfoActivity.class.getName());
        intent.putExtra("cityId", cityId);
        intent.putExtra("location", addressShow);
        intent.putExtra("temperature", temperature);
        intent.putExtra("weatherString", weatherTxt);
        intent.putExtra("windDirection", winDirection);
        intent.putExtra("windScale", winPower);
        intent.putExtra("humidity", humidity);
        intent.putExtra("weatherCode", weatherCode);
        Router.startIntent(intent);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        // The on-screen back button behaves like the system back key.
        findViewById(R.id.info_back_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        weatherView = (YYWeatherView) findViewById(R.id.yyweather_view);
        cityId = getIntent().getStringExtra("cityId");
        location = getIntent().getStringExtra("location");
        String temperature = getIntent().getStringExtra("temperature");
        String weatherString = getIntent().getStringExtra("weatherString");
        String winDirection = getIntent().getStringExtra("windDirection");
        String winPower = getIntent().getStringExtra("windScale");
        String humidity = getIntent().getStringExtra("humidity");
        String weatherCode = getIntent().getStringExtra("weatherCode");
        // The values from the launching screen are shown until setWeatherInfo replaces them with
        // the server response. A launch without a weather code shows the fixed code "1".
        weatherView.setWeatherInfo(temperature, weatherString, winDirection, winPower, humidity, weatherCode == null ? "1" : weatherCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_info);
        presenter = new WeatherInfoPresenter();
        presenter.attachView(this);
        TextView tv_address = (TextView) findViewById(R.id.info_address);
        // An empty or null cityId means the place has to come from the device location instead of
        // from the launching screen.
        if (TextUtils.isEmpty(cityId)) {
            new PositionHelp().assetsLocation(asContext(), new PositionHelp.OnLocationListener() {

                @Override
                public void onError(int errorCode, String action) {
                    // A location failure only shows a toast; no request is made and no progress
                    // dialog has been opened.
                    ToastUtil.show("定位失败，请手动选择");
                }

                @Override
                public void onLocation(LocationInfo info) {
                    // The address line is a leading space followed by district and street, for
                    // example " Nanshan Keyuan Road".
                    tv_address.setText(String.format(" %s %s", info.getDistrict(), info.getStreet()));
                    showProgressDialog("天气获取中…");
                    //请求后台接口
                    String position = String.format("%s,%s,%s",
                            info.getProvince(), info.getCity(), info.getDistrict());
                    String lngAndLat = String.format("%s:%s", info.getLongitude(), info.getLatitude());
                    presenter.loadWeatherInfo(position, lngAndLat, cityId);
                }

                @Override
                public void onLoading() {
                }
            });
        } else {
            tv_address.setText(location);
            showProgressDialog("天气获取中…");
            // With a known city id, the position and coordinates are sent as empty strings.
            presenter.loadWeatherInfo("", "", cityId);
        }
    }

    @Override
    public void setWeatherInfo(WeatherInfoBean info) {
        weatherView.setWeatherInfo(info.getTemperature(), info.getWeather_text(), info.getWind_direction(), info.getWind_scale(), info.getHumidity(), info.getWeather_code());
        FlexboxLayout flexboxLayout = (FlexboxLayout) findViewById(R.id.info_flexboxlayout);
        // Clearing first stops repeated responses from stacking extra cells.
        flexboxLayout.removeAllViews();
        // Each cell is half the screen width, so at most two fit in a row; on a 1080-pixel-wide
        // screen each cell is 540 pixels and the six cells take at least three rows.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(DeviceUtils.getScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        flexboxLayout.addView(createInfoView(R.drawable.ic_info_visibility, "能见度", info.getVisibility()), params);
        flexboxLayout.addView(createInfoView(R.drawable.ic_info_ultraviolet, "紫外线", info.getUv()), params);
        flexboxLayout.addView(createInfoView(R.drawable.ic_info_pressure, "气压", info.getPressure()), params);
        flexboxLayout.addView(createInfoView(R.drawable.ic_info_visibility, "风速", info.getWind_speed()), params);
        flexboxLayout.addView(createInfoView(R.drawable.ic_info_air, "空气质量", info.getQuality()), params);
        flexboxLayout.addView(createInfoView(R.drawable.ic_info_moon, "月相", info.getMoon_name()), params);
    }

    /**
     * Inflates one detail cell without a parent, so the caller supplies the layout params when
     * adding it.
     */
    public final View createInfoView(int imgId, String title, String info) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_weather_info, null);
        ImageView icon = (ImageView) v.findViewById(R.id.info_icon);
        TextView t = (TextView) v.findViewById(R.id.info_title);
        TextView i = (TextView) v.findViewById(R.id.info_txt);
        icon.setImageResource(imgId);
        t.setText(title);
        i.setText(info);
        return v;
    }

    @Override
    public void showNetError(int errorCode, String errorMessage) {
        // Only the message is shown; the view keeps whatever values it already had.
        ToastUtil.show(errorMessage);
    }

    public void showErrorView() {

    }

    @Override
    public void complete() {
        // Closes the progress dialog that either request branch in onCreate opened.
        closeProgressDialog();
    }
}
