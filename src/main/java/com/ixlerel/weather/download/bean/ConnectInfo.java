/*
 * Holds a url, a long fileLength, and an errorCode with an errorMsg. No field is checked or
 * derived, so unset values stay null or 0, and toString prints all four.
 */
package com.ixlerel.weather.download.bean;

public class ConnectInfo {

    private String url;
    /**
     * A long can hold lengths above the int limit of 2,147,483,647.
     */
    private long fileLength;
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getUrl() {
        return url;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ConnectInfo{" +
                "url='" + url + '\'' +
                ", fileLength=" + fileLength +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
