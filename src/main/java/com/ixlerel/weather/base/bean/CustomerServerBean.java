/*
 * Mutable holder for the five service_* strings, each read and written only through its own getter
 * and setter, with no checks or defaults, so every field stays null until it is set.
 */
package com.ixlerel.weather.base.bean;

import java.io.Serializable;

/**
 * Serializable lets instances be written with Java serialization, and every field is a String, so
 * all of them can be serialized.
 */
public class CustomerServerBean implements Serializable {

    private String service_desc;
    private String service_id;
    private String service_img;
    private String service_nickname;
    private String service_type;

    public String getService_desc() {
        return service_desc;
    }

    public void setService_desc(String service_desc) {
        this.service_desc = service_desc;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_img() {
        return service_img;
    }

    public void setService_img(String service_img) {
        this.service_img = service_img;
    }

    public String getService_nickname() {
        return service_nickname;
    }

    public void setService_nickname(String service_nickname) {
        this.service_nickname = service_nickname;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
}
