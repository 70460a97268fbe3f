package com.ixlerel.weather.city.bean;

/**
 * One day of a city card's daily strip. Field names are the JSON keys.
 */
public class WeatherInfo {

    private String date;
    private String high;
    private String low;
    private String weather_code;

    public String getDate() {
        return date;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getWeather_code() {
        return weather_code;
    }
}
