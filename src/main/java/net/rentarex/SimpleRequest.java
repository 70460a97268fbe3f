/*
 * Gives BaseRequest a URL chosen per call. Each requestWithUrl variant stores the path in the url
 * field and returns BaseRequest's Observable, whose work calls getUrl only when it runs on the IO
 * thread. The shorter overloads pass null for files.
 */
package net.rentarex;

import android.content.Context;

import com.kk.securityhttp.domain.ResultInfo;

import rx.Observable;

import java.lang.reflect.Type;
import java.util.Map;

public class SimpleRequest<T> extends BaseRequest<T> {
    public static SimpleRequest create(Context context) {
        return new SimpleRequest(context);
    }

    public SimpleRequest(Context context) {
        super(context);
    }

    /**
     * Shared mutable state read only when the request runs after subscription. If a second call on
     * the same instance sets url before the first request runs, both requests use the second URL,
     * so each call needs its own instance.
     */
    public String url;

    @Override
    public String getUrl() {
        return url;
    }

    public Observable<ResultInfo<T>> requestWithUrl(final String uriPath, final Type type,
                                             final Map<String, String> params,
                                             final Map<String, String> files,
                                             final boolean enableGzip) {
        // Must be assigned before requestObservable, since the work it schedules reads this field
        // through getUrl.
        this.url = uriPath;
        return super.requestObservable(type, params, files, enableGzip);
    }

    public Observable<ResultInfo<T>> requestWithUrl(String uriPath, Type type,
                                            Map<String, String> params,
                                            boolean enableGzip) {
        return requestWithUrl(uriPath, type, params, null, enableGzip);
    }

    public Observable<ResultInfo<T>> requestWithUrlMain(final String uriPath, final Type type,
                                                 final Map<String, String> params,
                                                 final Map<String, String> files,
                                                 final boolean enableGzip,
                                                 final boolean isNetLog, final boolean shouldEncrypt) {
        // Same as requestWithUrl, but through the main-thread pipeline that calls
        // requestWithRetry.
        this.url = uriPath;
        return super.requestObservableMain(type, params, files, enableGzip, isNetLog, shouldEncrypt);
    }

    public Observable<ResultInfo<T>> requestWithUrlMain(String uriPath, Type type, Map params, boolean enableGzip, boolean isNetLog, boolean shouldEncrypt) {
        return requestWithUrlMain(uriPath, type, params, null, enableGzip, isNetLog, shouldEncrypt);
    }
}
