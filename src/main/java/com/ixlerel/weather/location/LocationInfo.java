/*
 * Mutable holder of one position: setters fill it one field at a time and getters read it back.
 * Latitude and longitude are doubles that default to 0.0, so an unset coordinate cannot be told
 * apart from a real 0 by its value. country and streetNum have setters but no getters, yet both
 * still appear in toString and in the serialized cache.
 */
package com.ixlerel.weather.location;

import java.io.Serializable;

/**
 * One located position, filled from an AMap fix or from a picked city; cached as
 * "user_location", so it is Serializable.
 */
public class LocationInfo implements Serializable {

    private String adCode;
    private String city;
    private String cityCode;
    private String country;
    private String district;
    /**
     * Stays 0.0 until setLatitude is called; the same holds for longitude.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String street;
    /**
     * Has no getter, so its value can only be read back through toString or the serialized form.
     */
    private String streetNum;

    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getStreet() {
        return street;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    /**
     * Prints every field, including the two that have no getter. An unset string field shows
     * inside quotes, as in city='null'.
     */
    @Override
    public String toString() {
        return "LocationInfo{" +
                "adCode='" + adCode + '\'' +
                ", city='" + city + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", country='" + country + '\'' +
                ", district='" + district + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", province='" + province + '\'' +
                ", street='" + street + '\'' +
                ", streetNum='" + streetNum + '\'' +
                '}';
    }
}
