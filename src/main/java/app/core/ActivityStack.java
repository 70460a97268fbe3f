/*
 * Keeps a static, app-wide list of activities: addActivity appends in call order and allows
 * duplicates, and removeActivity drops the first matching entry and swallows any exception it
 * raises.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护Activity 的列表
 */

public class ActivityStack {
    //管理Activity（压栈）
    public static List<AppCompatActivity> activities = new ArrayList<>();


    public static void addActivity(AppCompatActivity activity) {
        activities.add(activity);
    }

    //移除Activity(出栈)
    public static void removeActivity(AppCompatActivity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
        }
    }


}
