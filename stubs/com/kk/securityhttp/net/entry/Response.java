package com.kk.securityhttp.net.entry;

/**
 * Stand-in for the response holder of the maker's HTTP SDK (com.kk.securityhttp, which no registry
 * serves): HTTP status code, body text and the raw OkHttp response, as HttpEngine fills them.
 */
public class Response {
    public int code;
    public String body;
    public okhttp3.Response response;
}
