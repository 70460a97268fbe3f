/*
 * Read-only holder of the detail readings. Every value is a string exactly as received, and any
 * key missing from the response leaves its field null.
 */
package com.ixlerel.weather.index.bean;

/**
 * Weather details from weather/get_detail. Field names are the JSON keys.
 */
public class WeatherInfoBean {

    private String humidity;
    private String moon_name;
    private String pressure;
    /**
     * No range, scale or unit is checked here for quality, uv or any other reading, so callers
     * must handle empty or non-numeric text.
     */
    private String quality;
    private String temperature;
    private String uv;
    private String visibility;
    private String weather_code;
    private String weather_text;
    private String wind_direction;
    private String wind_scale;
    /**
     * Kept apart from wind_scale; both are plain strings, and no conversion between them happens
     * here.
     */
    private String wind_speed;

    public String getHumidity() {
        return humidity;
    }

    public String getMoon_name() {
        return moon_name;
    }

    public String getPressure() {
        return pressure;
    }

    public String getQuality() {
        return quality;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getUv() {
        return uv;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getWeather_code() {
        return weather_code;
    }

    public String getWeather_text() {
        return weather_text;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public String getWind_scale() {
        return wind_scale;
    }

    public String getWind_speed() {
        return wind_speed;
    }
}
