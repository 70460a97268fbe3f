package com.kk.securityhttp.domain;

/**
 * Stand-in for the result wrapper of the maker's HTTP SDK (com.kk.securityhttp, which no registry
 * serves): the server's JSON {"code":1,"msg":"…","data":…} as parsed by Gson, plus the raw OkHttp
 * response that BaseRequest attaches after the call.
 */
public class ResultInfo<T> {
    private int code;
    private String msg;
    private T data;
    /**
     * Not part of the JSON; transient keeps Gson away from it.
     */
    private transient okhttp3.Response response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setResponse(okhttp3.Response response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
