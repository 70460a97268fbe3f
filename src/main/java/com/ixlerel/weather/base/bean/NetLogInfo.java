/*
 * Generic holder for six strings (imeil, version_code, brand, model, site_id, soft_id), two ints
 * (networkType, actionType) and a payload of type T chosen by the caller. Fields are set one at a
 * time through setters and read back through getters. Nothing is checked or derived, so unset
 * strings stay null and unset ints stay 0.
 */
package com.ixlerel.weather.base.bean;

public class NetLogInfo<T> {

    private String imeil;
    private String version_code;
    private String brand;
    private String model;
    private String site_id;
    private String soft_id;
    private int networkType;
    private int actionType;
    /**
     * The type argument fixes the payload type for each instance, so getData returns it without a
     * cast at the call site.
     */
    private T data;

    public int getActionType() {
        return actionType;
    }

    public String getBrand() {
        return brand;
    }

    public T getData() {
        return data;
    }

    public String getImeil() {
        return imeil;
    }

    public String getModel() {
        return model;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getSoft_id() {
        return soft_id;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setImeil(String imeil) {
        this.imeil = imeil;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public void setSoft_id(String soft_id) {
        this.soft_id = soft_id;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    @Override
    public String toString() {
        // Concatenation writes each field in declaration order, quoting the strings and leaving
        // the ints bare. data is shown through its own toString, and any null field prints as the
        // word null.
        return "ActionLogInfo{" +
                "imeil='" + imeil + '\'' +
                ", version_code='" + version_code + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", site_id='" + site_id + '\'' +
                ", soft_id='" + soft_id + '\'' +
                ", networkType=" + networkType +
                ", actionType=" + actionType +
                ", data=" + data +
                '}';
    }
}
