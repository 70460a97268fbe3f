package com.ixlerel.weather.permissions.model;

/**
 * One runtime permission with the text that explains it and the request code it is asked with.
 */
public class PermissionModel {

    public String permission;
    public String explain;
    public int requestCode;

    public PermissionModel(String permission, String explain, int requestCode) {
        this.permission = permission;
        this.explain = explain;
        this.requestCode = requestCode;
    }
}
