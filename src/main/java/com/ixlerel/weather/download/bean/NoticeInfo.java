/*
 * Holds notifyid, packageName, taskName, locationFilePath and progress for a notice. Each has a
 * plain getter and setter with no checks, so the ints default to 0 and the strings to null, and
 * toString prints all five.
 */
package com.ixlerel.weather.download.bean;

public class NoticeInfo {

    private int notifyid;
    private String packageName;
    private String taskName;
    private String locationFilePath;
    /**
     * progress is an int taken as given, and nothing here limits it to a range such as 0 to 100.
     */
    private int progress;

    public String getLocationFilePath() {
        return locationFilePath;
    }

    public int getNotifyid() {
        return notifyid;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProgress() {
        return progress;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setLocationFilePath(String locationFilePath) {
        this.locationFilePath = locationFilePath;
    }

    public void setNotifyid(int notifyid) {
        this.notifyid = notifyid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public String toString() {
        return "NoticeInfo{" +
                "notifyid='" + notifyid + '\'' +
                "packageName='" + packageName + '\'' +
                ", taskName='" + taskName + '\'' +
                ", locationFilePath='" + locationFilePath + '\'' +
                ", progress='" + progress + '\'' +
                '}';
    }
}
