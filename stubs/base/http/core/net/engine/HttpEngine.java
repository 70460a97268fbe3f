package base.http.core.net.engine;

import app.sdk.core.api.init.SdkInitializer;

import com.kk.securityhttp.net.entry.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the request engine of the maker's HTTP SDK (not served by any registry): a plain
 * form POST through OkHttp of the common parameters from SdkInitializer plus the request's own
 * parameters (which win on the same name), with the given headers. The SDK's flags ask for RSA
 * encryption of the parameters, a compressed body and an encrypted response; no encryption or
 * compression is done here, so they change nothing.
 */
public class HttpEngine {
    private static volatile HttpEngine instance;

    private final OkHttpClient client = new OkHttpClient();

    public static HttpEngine getInstance() {
        if (instance == null) {
            synchronized (HttpEngine.class) {
                if (instance == null) {
                    instance = new HttpEngine();
                }
            }
        }
        return instance;
    }

    public Response request(String url, Map<String, String> params, Map<String, String> headers,
                            boolean isEncrypt) throws IOException {
        return post(url, params, headers);
    }

    public Response requestWithOptions(String url, Map<String, String> params, Map<String, String> headers,
                                       boolean isRsa, boolean isZip, boolean isEncryptResponse) throws IOException {
        return post(url, params, headers);
    }

    private Response post(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        Map<String, String> all = new HashMap<>();
        Map<String, String> common = SdkInitializer.getCommonParams();
        if (common != null) {
            all.putAll(common);
        }
        if (params != null) {
            all.putAll(params);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            // A null value is left out, as a form field cannot carry it (e.g. loadIndex(null, null, null)).
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        okhttp3.Response raw = client.newCall(builder.build()).execute();
        Response response = new Response();
        response.code = raw.code();
        // string() reads the whole body and closes it; message() stays readable afterwards.
        response.body = raw.body().string();
        response.response = raw;
        return response;
    }
}
