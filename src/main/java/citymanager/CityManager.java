/*
 * Keeps one pending LocationCallback in a lazily created singleton, opens CityManagerActivity in a
 * new task with the extra "selected" set to "1", and later hands the chosen location to that
 * callback or cancels it. Each startCityManager call replaces whatever callback was stored before.
 */
package citymanager;

import android.content.Context;
import android.content.Intent;

import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.city.ui.activity.CityManagerActivity;
import com.ixlerel.weather.location.LocationInfo;

import locationcallback.LocationCallback;

public class CityManager {
    public LocationCallback callback;
    public static volatile CityManager instance;

    public void cancelCallback() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void notifyLocated(LocationInfo locationInfo) {
        if (callback != null) {
            callback.onLocated(locationInfo);
        }
        // Clearing after delivery makes the callback one-shot. cancelCallback does not clear it,
        // so a later notifyLocated still reaches a cancelled callback.
        callback = null;
    }

    public void startCityManager(Context context, LocationCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, CityManagerActivity.class);
        intent.putExtra("selected", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startCityManagerFromApp(LocationCallback callback) {
        this.startCityManager(WZApplication.getInstance().getApplicationContext(), callback);
    }

    public static CityManager getInstance() {
        synchronized (CityManager.class) {
            if (null == instance) {
                instance = new CityManager();
            }
        }
        return instance;
    }
}
