/*
 * Mutable record with id, url, file_name, current_length, total_length, update_Time, progress and
 * task_id. Every field is set and read directly with no checks, and toString prints all eight in
 * declaration order.
 */
package com.ixlerel.weather.download.bean;

public class DownloadInfo {

    private long id;
    private String url;
    /**
     * Long counts allow values above 2,147,483,647.
     */
    private long current_length;
    private long total_length;
    private String file_name;
    private long update_Time;
    /**
     * progress is stored separately from the two lengths and is never computed here. With
     * current_length 50 and total_length 200 it keeps whatever was last set rather than 25, so a
     * caller that wants them to agree must set both.
     */
    private int progress;
    private int task_id;

    public long getCurrent_length() {
        return current_length;
    }

    public String getFile_name() {
        return file_name;
    }

    public long getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    public int getTask_id() {
        return task_id;
    }

    public long getTotal_length() {
        return total_length;
    }

    public long getUpdate_Time() {
        return update_Time;
    }

    public String getUrl() {
        return url;
    }

    public void setCurrent_length(long current_length) {
        this.current_length = current_length;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTotal_length(long total_length) {
        this.total_length = total_length;
    }

    public void setUpdate_Time(long update_Time) {
        this.update_Time = update_Time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", current_length=" + current_length +
                ", total_length=" + total_length +
                ", file_name='" + file_name + '\'' +
                ", update_Time=" + update_Time +
                ", progress=" + progress +
                ", task_id=" + task_id +
                '}';
    }
}
