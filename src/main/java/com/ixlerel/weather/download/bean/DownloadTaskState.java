/*
 * Pairs a File with an errorCode and errorMsg, all plain settable fields that stay null or 0 until
 * set.
 */
package com.ixlerel.weather.download.bean;

import java.io.File;

public class DownloadTaskState {

    private File file;
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public File getFile() {
        return file;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        // file is printed through File.toString, which gives its path string, or null if it is
        // unset.
        return "DownloadTaskState{" +
                "file=" + file +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
