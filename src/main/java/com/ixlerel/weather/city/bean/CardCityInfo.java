/*
 * Holds one city's current weather values and a daily list for a multi-type list row. Two things
 * get defaults: is_position starts as "0" and its getter turns null or empty back into "0", and
 * getItemType forces type 1 whenever is_position is exactly "1". Every other field is a plain
 * value with no checks.
 */
package com.ixlerel.weather.city.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * List row model; getItemType comes from MultiItemEntity and decides which row kind is used.
 */
public class CardCityInfo implements MultiItemEntity {

    private String area;
    private String card_id;
    private String city_id;
    private List<WeatherInfo> daily;
    private String high;
    private String humidity;
    /**
     * The "0" default means a record whose flag is never set reads as "0", though setIs_position
     * can still store null or empty.
     */
    private String is_position = "0";
    private String location;
    private String low;
    private String temperature;
    private String weather_code;
    private String weather_text;
    private String wind_direction;
    private String wind_scale;

    /**
     * Row kind reported to the list. It is 0 unless setItemType or getItemType changes it.
     */
    private int itemType;

    public String getArea() {
        return area;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public List<WeatherInfo> getDaily() {
        return daily;
    }

    public String getHigh() {
        return high;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getIs_position() {
        // A null or empty flag is written back as "0", so this getter changes the field, and later
        // reads of the raw field also see "0".
        if (TextUtils.isEmpty(is_position)) {
            is_position = "0";
        }
        return is_position;
    }

    // The located city always uses item type 1
    @Override
    public int getItemType() {
        // This reads the raw field, not getIs_position, so a null flag simply falls through. Once
        // itemType is set to 1 it stays 1 even if the flag later becomes "0", until setItemType is
        // called.
        if ("1".equals(is_position)) {
            itemType = 1;
        }
        return itemType;
    }

    public String getLocation() {
        return location;
    }

    public String getLow() {
        return low;
    }

    public String getTemperature() {
        return temperature;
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

    public void setArea(String area) {
        this.area = area;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setDaily(List<WeatherInfo> daily) {
        this.daily = daily;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIs_position(String is_position) {
        this.is_position = is_position;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeather_code(String weather_code) {
        this.weather_code = weather_code;
    }

    public void setWeather_text(String weather_text) {
        this.weather_text = weather_text;
    }

    public void setWind_direction(String wind_direction) {
        this.wind_direction = wind_direction;
    }

    public void setWind_scale(String wind_scale) {
        this.wind_scale = wind_scale;
    }

    @Override
    public String toString() {
        // This prints the stored fields, not the getters. itemType can show 0 for a record whose
        // is_position is "1" until getItemType has run, and is_position can show null. daily is
        // printed through List.toString, which calls toString on each entry.
        return "CardCityInfo{" +
                ", itemType=" + itemType +
                ", card_id='" + card_id + '\'' +
                ", city_id='" + city_id + '\'' +
                ", location='" + location + '\'' +
                ", temperature='" + temperature + '\'' +
                ", weather_text='" + weather_text + '\'' +
                ", weather_code='" + weather_code + '\'' +
                ", wind_direction='" + wind_direction + '\'' +
                ", wind_scale='" + wind_scale + '\'' +
                ", humidity='" + humidity + '\'' +
                ", is_position='" + is_position + '\'' +
                ", daily=" + daily +
                ", high='" + high + '\'' +
                ", low='" + low + '\'' +
                ", area='" + area + '\'' +
                '}';
    }
}
