package com.ixlerel.weather.weatherbg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.weather.util.WeatherIconMapper;

/**
 * Background of the weather view: a plain top-to-bottom fill in the colours of the weather type
 * (sunny, clearWeather, cloudy, overcast, light/middle/heavy Rainy and Snow), without animation.
 */
public class WeatherBg extends View {

    public String weatherType = "clearWeather";

    public WeatherBg(Context context) {
        this(context, null);
    }

    public WeatherBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public void changeWeather(String type) {
        weatherType = type;
        applyColors();
    }

    public String getWeatherType() {
        return weatherType;
    }

    private void applyColors() {
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                WeatherIconMapper.getBackgroundColors(getContext(), weatherType)));
    }
}
