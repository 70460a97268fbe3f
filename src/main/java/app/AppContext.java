package app;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.location.LocationInfo;

/**
 * The application context for code without a Context at hand, plus the last located position.
 * It wraps WZApplication and is created by init() on first use.
 */
public class AppContext extends ContextWrapper {

    public static AppContext instance;

    /**
     * The last position reported by PositionHelp.
     */
    public LocationInfo location;

    public AppContext(Context base) {
        super(base);
    }

    /**
     * Wraps the running application; a new application (a new process or test) gets a new
     * wrapper.
     */
    public static synchronized void init() {
        Application app = WZApplication.getInstance();
        if (instance == null || instance.getBaseContext() != app) {
            instance = new AppContext(app);
        }
    }

    public static AppContext getInstance() {
        init();
        return instance;
    }

    public static Application getApplication() {
        return WZApplication.getInstance();
    }

    public static Context getContext() {
        return WZApplication.getInstance();
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }
}
