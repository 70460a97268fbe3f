/*
 * Receives a picked location. onCancel does nothing unless overridden.
 */
package locationcallback;

import com.ixlerel.weather.location.LocationInfo;

public abstract class LocationCallback {
    public abstract void onLocated(LocationInfo locationInfo);

    public void onCancel() {
    }
}
