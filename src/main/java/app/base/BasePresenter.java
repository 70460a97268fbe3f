package app.base;

import android.content.Context;
import android.net.ConnectivityManager;

import net.rentarex.CommonParams;

import com.ixlerel.weather.WZApplication;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every presenter: holds the attached view, the application context, the busy flag and
 * the request subscriptions, and builds the parameters and headers of a request.
 */
public class BasePresenter<V> {

    /**
     * Request options handed to SimpleRequest by the static loaders; all off.
     */
    public static boolean showLoading;
    public static boolean showError;
    public static boolean useCache;
    public static boolean isRsa;
    public static boolean isZip;
    public static boolean isEncryptResponse;

    public boolean showErrorTip;
    public boolean cacheEnabled;
    public boolean forceRefresh;
    public boolean isEncrypt;
    public boolean isPostReq;
    public boolean isNewPost;

    /**
     * Set by a subclass before its request starts and cleared when the result or error arrives.
     */
    public boolean loading;

    public V view;
    public Context context;
    public ConnectivityManager connectivityManager;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public BasePresenter() {
        context = WZApplication.getInstance().getApplicationContext();
    }

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Drops the view and ends the requests still running, so no callback reaches a closed screen.
     */
    public void detachView() {
        this.view = null;
        subscriptions.clear();
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The common parameters plus login token and user id, for a request to the given URL.
     */
    public Map<String, String> buildParams(String url) {
        return CommonParams.buildLoginParams();
    }

    /**
     * Headers of a request; the API needs none beyond the defaults.
     */
    public static Map<String, String> getHeaders() {
        return new HashMap<>();
    }
}
