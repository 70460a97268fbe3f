/*
 * Carries eight string fields describing a setting event, each with a plain getter and setter,
 * plus a toString that prints them all.
 */
package com.ixlerel.weather.user.bean;

public class SeettingEvent {
    private String set_name;
    private String set_scene;
    private String userid;
    /**
     * site_id and soft_id start as "0" rather than null, so they have a value even if never set;
     * the other six fields stay null until their setters are called.
     */
    private String site_id = "0";
    private String soft_id = "0";
    private String package_name;
    private String device_id;
    private String app_version;

    public String getApp_version() {
        return app_version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getSet_name() {
        return set_name;
    }

    public String getSet_scene() {
        return set_scene;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getSoft_id() {
        return soft_id;
    }

    public String getUserid() {
        return userid;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSet_name(String set_name) {
        this.set_name = set_name;
    }

    public void setSet_scene(String set_scene) {
        this.set_scene = set_scene;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setSoft_id(String soft_id) {
        this.soft_id = soft_id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "SeettingEvent{" +
                "set_name='" + set_name + '\'' +
                ", set_scene='" + set_scene + '\'' +
                ", userid='" + userid + '\'' +
                ", site_id='" + site_id + '\'' +
                ", soft_id='" + soft_id + '\'' +
                ", package_name='" + package_name + '\'' +
                ", device_id='" + device_id + '\'' +
                ", app_version='" + app_version + '\'' +
                '}';
    }
}
