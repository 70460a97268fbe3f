/*
 * Plain holder for a city entry whose is_mine flag defaults to "0".
 */
package com.ixlerel.weather.city.bean;

import android.text.TextUtils;

public class HotCityInfo {

    private String city;
    private String city_id;
    private String is_mine = "0";
    private String user_city;

    public String getCity() {
        return city;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getIs_mine() {
        // Null or empty is written back as "0", so this getter never returns an empty flag, even
        // after setIs_mine(null).
        if (TextUtils.isEmpty(is_mine)) {
            is_mine = "0";
        }
        return is_mine;
    }

    public String getUser_city() {
        return user_city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setIs_mine(String is_mine) {
        this.is_mine = is_mine;
    }

    public void setUser_city(String user_city) {
        this.user_city = user_city;
    }
}
