/*
 * Exercises the app's request class against the shared local server and small loopback servers,
 * checking that HTTP errors, non-JSON bodies, refused connections and thrown exceptions all come
 * back as ResultInfo codes instead of exceptions. Some of these failures are also expected to be
 * posted to a log endpoint whose path ends in llzlogs.json, except failures of that endpoint
 * itself. The shared server keeps a log of every request, so netLogs counts only entries after an
 * index taken at the start of a test. The UserSession and UpdateManager singletons are cleared
 * before each test so one test's session or update info cannot leak into the next.
 */
package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.splash.UpdateManager;
import app.user.session.UserSession;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestBase;

public class BaseRequestTest extends AppTestBase {
    /**
     * Gson needs the full generic type ResultInfo<Object> to parse the body, and a class literal
     * cannot carry it because of erasure, so an anonymous TypeToken subclass captures it.
     */
    static final Type TYPE = new TypeToken<ResultInfo<Object>>() {
    }.getType();

    /**
     * The update test reads UpdateManager.getInstance().updateInfo and the login-params test
     * expects no session at first, so both singletons start empty in every test.
     */
    @Before
    public void freshSession() {
        UserSession.instance = null;
        UpdateManager.instance = null;
    }

    /**
     * Sends one request with empty params to the given URL and returns whatever ResultInfo the
     * request class builds, success or failure.
     */
    static ResultInfo<Object> post(String url) {
        SimpleRequest<Object> request = new SimpleRequest<>(RuntimeEnvironment.getApplication());
        request.url = url;
        return request.request(TYPE, new HashMap<>(), null, false);
    }

    /**
     * Example: the log held 5 entries before a test, and 3 were added, 2 of them to llzlogs.json;
     * netLogs(5) returns just those 2.
     */
    static List<Map<String, String>> netLogs(int from) {
        List<Map<String, String>> all = server.getLogs();
        return all.subList(from, all.size()).stream().filter(l -> l.get("path").endsWith("llzlogs.json")).collect(Collectors.toList());
    }

    @Test
    public void httpAndTransportFailuresBecomeCodesAndAreReportedExceptFromTheLogEndpoint() throws Exception {
        // Taken before any request so that reports from earlier tests in the same class are not
        // counted.
        int from = server.getLogs().size();
        ResultInfo<Object> missing = post(server.getBaseUrl() + "no/such_path");
        assertEquals(404, missing.getCode());
        assertTrue(missing.getMsg().contains("错误码：404"));

        // The server answers with an HTML page, which cannot be parsed as ResultInfo, so code 0
        // and the format-mismatch message are expected.
        ResultInfo<Object> html = post(server.getBaseUrl() + "page/help.html");
        assertEquals(0, html.getCode());
        assertEquals("服务端返回数据格式不匹配,请重试", html.getMsg());

        // Nothing listens on loopback port 1, so the connection is refused, which maps to 308, the
        // ConnectException code in the table of the next test.
        String refusedUrl = "http://127.0.0.1:1/user/get_config";
        assertEquals(308, post(refusedUrl).getCode());
        // The same refusal against the log endpoint's own URL must produce no report, so exactly
        // two reports are expected: the 404 and the refused get_config.
        assertEquals(308, post("http://127.0.0.1:1/llzlogs.json").getCode());

        // Reports are sent off the calling thread; after two arrive, the extra 300 ms gives any
        // unexpected third report time to land and break the count.
        waitFor(() -> netLogs(from).size() >= 2);
        Thread.sleep(300);
        List<Map<String, String>> reports = netLogs(from);
        assertEquals(2, reports.size());
        assertEquals("10007", reports.get(0).get("actionType"));
        assertEquals(server.getBaseUrl() + "no/such_path", reports.get(0).get("url"));
        assertEquals(refusedUrl, reports.get(1).get("url"));
    }

    @Test
    public void exceptionsMapToCodesAndNoNetworkComesFirst() {
        SimpleRequest<Object> request = new SimpleRequest<>(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:1/llzlogs.json"; // the log endpoint's URL: nothing is reported
        // Paired by index with codes: SocketTimeoutException gives 508, ConnectTimeoutException
        // 408, JsonParseException 608, ConnectException 308, NullPointerException 708, IOException
        // 208.
        Exception[] errors = {new SocketTimeoutException(), new ConnectTimeoutException(), new JsonParseException("x"),
                new ConnectException(), new NullPointerException(), new IOException()};
        int[] codes = {508, 408, 608, 308, 708, 208};
        for (int i = 0; i < errors.length; i++) {
            assertEquals(codes[i], request.buildErrorResult(new ResultInfo<>(), errors[i], url).getCode());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a timeout yields 208 and the not-connected message instead of
        // 508, so the connectivity check runs before the exception type is looked at.
        shadowOf(cm).setActiveNetworkInfo(null);
        ResultInfo<Object> offline = request.buildErrorResult(new ResultInfo<>(), new SocketTimeoutException(), url);
        assertEquals(208, offline.getCode());
        assertEquals("网络未连接", offline.getMsg());
    }

    @Test
    public void code1702HandsTheUpdateInfoInTheBodyToTheUpdateManager() throws Exception {
        // Every request to this fixture gets code 1702 with update data in the body; the request
        // is expected to return 1702 and leave version 9.0.0 in UpdateManager.
        HttpServer fixture = answering(() -> "{\"code\":1702,\"msg\":\"请升级\",\"data\":{\"version\":\"9.0.0\",\"version_code\":90,"
                + "\"compel_update\":0,\"wifi_auto_down\":0}}");
        try {
            ResultInfo<Object> result = post("http://127.0.0.1:" + fixture.getAddress().getPort() + "/user/get_config");
            assertEquals(1702, result.getCode());
            assertEquals("9.0.0", UpdateManager.getInstance().updateInfo.getVersion());
        } finally {
            // Stopped in finally so the fixture's port and thread are released even when an
            // assertion fails.
            fixture.stop(0);
        }
    }

    @Test
    public void emptyBodyWithStatus200IsAFormatError() throws Exception {
        // The fixture sends an empty body with status 200; both the plain and the retrying call
        // are expected to give code 0 with the format message.
        HttpServer fixture = answering(() -> "");
        try {
            SimpleRequest<Object> request = new SimpleRequest<>(RuntimeEnvironment.getApplication());
            request.url = "http://127.0.0.1:" + fixture.getAddress().getPort() + "/user/get_config";
            ResultInfo<Object> plain = request.request(TYPE, new HashMap<>(), null, false);
            ResultInfo<Object> retried = request.requestWithRetry(TYPE, null, null, false, false, false);
            for (ResultInfo<Object> result : List.of(plain, retried)) {
                assertEquals(0, result.getCode());
                assertEquals("服务端返回数据格式不匹配,请重试", result.getMsg());
            }
        } finally {
            fixture.stop(0);
        }
    }

    @Test
    public void loginParamsCarryTheSessionOnlyWhenThereIsOne() {
        Map<String, String> guest = CommonParams.buildLoginParams();
        // The session was cleared in freshSession, so a guest request carries neither key.
        assertFalse(guest.containsKey("userid") || guest.containsKey("login_token"));
        UserSession.getInstance().setUserId("10001");
        UserSession.getInstance().setLoginToken("tok");
        Map<String, String> user = CommonParams.buildLoginParams();
        assertEquals("10001", user.get("userid"));
        assertEquals("tok", user.get("login_token"));
        // imeil and equipment are expected to hold the same value.
        assertEquals(user.get("imeil"), user.get("equipment"));
    }
}
