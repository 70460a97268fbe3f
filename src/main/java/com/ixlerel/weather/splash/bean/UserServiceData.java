/*
 * Wraps a single userdata string with a getter and setter and, unlike the other beans here, does
 * not implement Serializable.
 */
package com.ixlerel.weather.splash.bean;

public class UserServiceData {
    private String userdata;

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }
}
