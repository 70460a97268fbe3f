/*
 * A lazily created singleton over the application's "wz_prefs" SharedPreferences file. Every
 * getter and putter goes through sp(), and each write is a one-key edit committed with apply().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * Key-value settings in one SharedPreferences file of the application.
 */
public class Prefs {

    public static final String NAME = "wz_prefs";
    public static Prefs instance;

    /**
     * Synchronized, so two threads cannot create two instances; the object holds no data, which
     * lives in the preferences file.
     */
    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    /**
     * Looked up on each call, so it always belongs to the running application.
     */
    public SharedPreferences sp() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null when the key has never been written.
        return sp().getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once, so a read straight after sees them, and
        // writes the file to disk later without reporting failure.
        sp().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
