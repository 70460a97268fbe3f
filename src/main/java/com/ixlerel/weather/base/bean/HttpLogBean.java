package com.ixlerel.weather.base.bean;

/**
 * Payload of a failed-request net log: HTTP or error code, message and URL. Sent as JSON by
 * field name.
 */
public class HttpLogBean {

    private int httpCode;
    private String message;
    private String requestUrl;

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public String toString() {
        return "HttpLogBean{" +
                "httpCode=" + httpCode +
                ", message='" + message + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                '}';
    }
}
