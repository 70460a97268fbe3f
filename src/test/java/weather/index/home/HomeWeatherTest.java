/*
 * Robolectric tests that start the home weather fragment, a fixed-city page and the details
 * activity, then check every shown value against the server's own answer, which api() fetches for
 * the same request. The helpers do four jobs: seed the cache with a location or weather, build
 * activities from the intents the app really started, wait until a fragment has its view and data,
 * and read text views by id. Several tests point the API at a dead port or a local server with
 * fixed bodies, so restoreApi resets it after each one. forgetObservers clears the shared
 * singletons before each test. Seen stands in for a view, so the presenters can be checked without
 * any UI.
 */
package weather.index.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiConfig;
import app.core.ApplicationManager;
import app.router.Router;
import app.util.CacheManager;
import app.weather.contract.WeatherIndexView;
import app.weather.contract.WeatherInfoView;
import app.weather.presenter.WeatherIndexPresenter;
import app.weather.presenter.WeatherInfoPresenter;
import app.weather.util.WeatherIconMapper;

import com.floodgate.prognosticate.variant.R;
import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.city.ui.activity.CityManagerActivity;
import com.ixlerel.weather.index.bean.WeatherIndexBean;
import com.ixlerel.weather.index.bean.WeatherInfoBean;
import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.index.ui.activity.TodayWeatherActivity;
import com.ixlerel.weather.index.ui.activity.WeatherInfoActivity;
import com.ixlerel.weather.location.LocationInfo;
import com.ixlerel.weather.location.PositionHelp;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.view.widget.YYWeatherView;
import com.ixlerel.weather.weatherbg.WeatherBg;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;
import ui.toast.ToastManager;

/** Home weather (IndexFragment), a city's page (TodayWeatherActivity) and details (WeatherInfoActivity). */
public class HomeWeatherTest extends AppTestBase {

    /** Records what a presenter hands to its view. */
    static class Seen implements WeatherIndexView, WeatherInfoView {
        /**
         * Calls in arrival order: "index <location>" for index data, "info <temperature>" for
         * details and "<code> <msg>" for errors. The tests compare them as strings.
         */
        final List<String> calls = new ArrayList<>();

        public void showWeatherIndex(WeatherIndexBean b) { calls.add("index " + b.getLocation()); }

        public void setWeatherInfo(WeatherInfoBean b) { calls.add("info " + b.getTemperature()); }

        public void showNetError(int code, String msg) { calls.add(code + " " + msg); }
    }

    /**
     * The street is always 中山路, which is why the expected address texts end in " 中山路".
     */
    static LocationInfo place(String adCode, String province, String city, String district) {
        LocationInfo info = new LocationInfo();
        info.setAdCode(adCode);
        info.setProvince(province);
        info.setCity(city);
        info.setDistrict(district);
        info.setStreet("中山路");
        return info;
    }

    /**
     * The tests write "user_location" and "index_weather" here before they start an activity, so
     * the fragment finds them when it starts.
     */
    static CacheManager cache() {
        return CacheManager.getInstance(WZApplication.getInstance());
    }

    /** The stand-in's answer (data) to a request, to compare with what the app shows. */
    static JsonObject api(String path, String form) throws Exception {
        // setDoOutput turns the request into a POST with the form as its body. An empty form sends
        // an empty body, as the fallback request does.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Clearing ApiConfig.instance drops the config built from the old property, so the next
     * request uses the new URL. Without it a mid-test switch, as in errorViewReloadsTheWeather,
     * would not take effect.
     */
    static void pointApiAt(String url) {
        System.setProperty("weather.api", url);
        ApiConfig.instance = null;
    }

    /**
     * The socket gets a free loopback port and closes when the try block ends, so the URL names a
     * port with nothing listening and connections to it fail.
     */
    static String deadUrl() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /**
     * Fails with a NullPointerException if the id is absent, or a ClassCastException if the view
     * is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The start of that activity (the update check may start others too). */
    static Intent started(Class<?> activity) {
        // Drains the queue of started intents. Intents that come before the match are consumed and
        // lost, so each call needs its own start. Once the queue is empty, it fails.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        throw new AssertionError(activity + " not started");
    }

    /** Shown: the loading view is gone and the weather is filled in. */
    static boolean shown(IndexFragment f) {
        // Needs both conditions, because the loading view can be gone while the temperature is
        // still blank, and the cached weather can fill the temperature while the loading view
        // still shows.
        return f.getView() != null && f.loadingView.getVisibility() == View.GONE
                && !text(f.getView(), R.id.weahter_temperature).isEmpty();
    }

    static void assertShows(JsonObject w, View root) {
        assertEquals(w.get("temperature").getAsString(), text(root, R.id.weahter_temperature));
        assertEquals(w.get("weather_text").getAsString(), text(root, R.id.weather_text));
        // The description is "<direction> <scale>  |  湿度<humidity>%", with two spaces on each side
        // of the bar. For example, 东风, 3级 and 40 give "东风 3级  |  湿度40%".
        assertEquals(w.get("wind_direction").getAsString() + " " + w.get("wind_scale").getAsString() + "  |  湿度"
                + w.get("humidity").getAsString() + "%", text(root, R.id.weather_desp));
    }

    static IndexFragment home(MainActivity main) {
        // MainActivity builds its fragments list after setup. The first entry is the home
        // IndexFragment, and it has no view until it is created.
        waitFor(() -> main.fragments != null && main.fragments.get(0).getView() != null);
        return (IndexFragment) main.fragments.get(0);
    }

    static IndexFragment locatedHome() {
        // Lifetime 300, the five minutes the expiry test skips by deleting the file. Adcode 440104
        // is the place whose weather the tests expect for city 101280101.
        cache().put("user_location", place("440104", "广东省", "广州市", "越秀区"), 300);
        IndexFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(() -> shown(home));
        return home;
    }

    static IndexFragment cityPage(String cityId, String name) {
        // The start takes no context. The activity is then built from the intent found in the
        // started queue, so its extras arrive as in a real start.
        TodayWeatherActivity.startWeatherActivity(cityId, name);
        TodayWeatherActivity page = Robolectric.buildActivity(TodayWeatherActivity.class, started(TodayWeatherActivity.class)).setup().get();
        waitFor(() -> page.indexFragment.getView() != null);
        return page.indexFragment;
    }

    static List<String> tiles(WeatherInfoActivity info) {
        ViewGroup flex = info.findViewById(R.id.info_flexboxlayout);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < flex.getChildCount(); i++) {
            // Each tile becomes "title=value", in child order.
            t.add(text(flex.getChildAt(i), R.id.info_title) + "=" + text(flex.getChildAt(i), R.id.info_txt));
        }
        return t;
    }

    static List<String> tilesOf(JsonObject d) {
        List<String> t = new ArrayList<>();
        // The order is visibility, uv, pressure, wind speed, quality, moon. The list comparison is
        // positional, so this order must match the order of the tiles on screen.
        String[][] keys = {{"能见度", "visibility"}, {"紫外线", "uv"}, {"气压", "pressure"}, {"风速", "wind_speed"},
                {"空气质量", "quality"}, {"月相", "moon_name"}};
        for (String[] k : keys) t.add(k[0] + "=" + d.get(k[1]).getAsString());
        return t;
    }

    static String toast() {
        // The app's toasts carry a TextView as their view. A test that shows no toast would fail
        // here on null.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Before
    public void forgetObservers() {
        // Without this, observers registered by fragments from earlier tests would also get
        // notifyObservers calls, and the old toast manager would be reused.
        ApplicationManager.observable = null;
        ToastManager.instance = null;
        Router.appContext = RuntimeEnvironment.getApplication(); // else the first test's application
    }

    @After
    public void restoreApi() {
        // Runs after every test, including one that fails after pointing the API elsewhere.
        pointApiAt(server.getBaseUrl());
    }

    @Test
    public void homeShowsAndCachesWeatherOfCachedLocation() throws Exception {
        IndexFragment home = locatedHome();
        View root = home.getView();
        // City 101280101 is the id expected for the cached place with adcode 440104.
        JsonObject gz = api("weather/get_index", "city_id=101280101");
        // The home address is " district street", with a leading space.
        assertEquals(" 越秀区 中山路", text(root, R.id.index_top_address));
        assertShows(gz, root);
        assertEquals(24, ((RecyclerView) root.findViewById(R.id.weather_hour_recycler)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) root.findViewById(R.id.weather_day_recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.daily_title).getVisibility());
        // The home also stores what it showed under "index_weather". The cached-weather test seeds
        // that key by hand.
        assertEquals(gz.get("temperature").getAsString(), ((WeatherIndexBean) cache().getAsObject("index_weather")).getTemperature());

        root.findViewById(R.id.btn_more).performClick();
        // Fails unless the more button started AboutUsActivity.
        started(AboutUsActivity.class);
    }

    @Test
    public void withoutLocationTheAmapErrorLeadsToTheFallbackRequest() throws Exception {
        IndexFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With no cached location, the fragment first shows the locating text.
        assertEquals("正在定位…", home.loadingView.contentText.getText().toString());
        waitWithClock(() -> shown(home));
        // The empty form asks for weather with no city, the same request the app falls back to
        // after the location error, so both answers are the default.
        JsonObject fallback = api("weather/get_index", "");
        assertEquals(fallback.get("location").getAsString(), text(home.getView(), R.id.index_top_address));
        assertShows(fallback, home.getView());
    }

    @Test
    public void tappedWeatherOpensDetailsWithSixTiles() throws Exception {
        View root = locatedHome().getView();
        String shownTemperature = text(root, R.id.weahter_temperature);
        // Tapping the temperature area starts the details with the shown temperature as an extra.
        root.findViewById(R.id.weahter_temperatureLy).performClick();
        Intent intent = started(WeatherInfoActivity.class);
        assertEquals(shownTemperature, intent.getStringExtra("temperature"));

        WeatherInfoActivity info = Robolectric.buildActivity(WeatherInfoActivity.class, intent).setup().get();
        // The details show the extra's temperature at once, before their own request completes.
        assertEquals(shownTemperature, text(info.weatherView, R.id.weahter_temperature));
        waitFor(() -> tiles(info).size() == 6);
        assertEquals(" 越秀区 中山路", text(info.getWindow().getDecorView(), R.id.info_address));
        // Six tiles in the same order as tilesOf, for the located city.
        assertEquals(tilesOf(api("weather/get_detail", "city_id=101280101")), tiles(info));
    }

    @Test
    public void cityPageShowsThatCityWithBackKeptAcrossRecreation() throws Exception {
        TodayWeatherActivity.startWeatherActivity("101020100", "上海");
        ActivityController<TodayWeatherActivity> controller = Robolectric.buildActivity(TodayWeatherActivity.class, started(TodayWeatherActivity.class)).setup();
        // The activity is recreated before any waiting, so the city id, name and back button must
        // all survive recreation.
        controller.recreate();
        IndexFragment page = controller.get().indexFragment;
        waitFor(() -> shown(page));
        View root = page.getView();
        // A city page shows the name it was opened with, not a district and street.
        assertEquals("上海", text(root, R.id.index_top_address));
        assertEquals(View.VISIBLE, root.findViewById(R.id.index_back_btn).getVisibility());
        assertShows(api("weather/get_index", "city_id=101020100"), root);

        root.findViewById(R.id.weahter_temperatureLy).performClick();
        WeatherInfoActivity info = Robolectric.buildActivity(WeatherInfoActivity.class, started(WeatherInfoActivity.class)).setup().get();
        waitFor(() -> tiles(info).size() == 6);
        assertEquals("上海", text(info.getWindow().getDecorView(), R.id.info_address));
        assertEquals(tilesOf(api("weather/get_detail", "city_id=101020100")), tiles(info));

        root.findViewById(R.id.index_back_btn).performClick();
        // Back finishes the city page's activity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pickedCitySwitchesThePageToThatCity() throws Exception {
        IndexFragment home = locatedHome();
        home.getView().findViewById(R.id.index_top_address).performClick();
        Intent intent = started(CityManagerActivity.class);
        // The picker is opened with "selected" set to "1".
        assertEquals("1", intent.getStringExtra("selected"));
        ActivityController<CityManagerActivity> picker = Robolectric.buildActivity(CityManagerActivity.class, intent).setup();
        LocationInfo picked = new LocationInfo();
        picked.setCityCode("101210101");
        picked.setCity("杭州");
        // The picked city has only a city code and a name.
        picker.get().closeFinish(picked);
        // Finishing the picker fully hands the choice back to the home.
        picker.pause().stop().destroy();

        assertEquals("杭州", text(home.getView(), R.id.index_top_address));
        JsonObject hz = api("weather/get_index", "city_id=101210101");
        // shown() is already true from the earlier 广州 data, so the wait also needs the weather
        // text of the new city.
        waitFor(() -> shown(home) && text(home.getView(), R.id.weather_text).equals(hz.get("weather_text").getAsString()));
        assertShows(hz, home.getView());
    }

    @Test
    public void positionNoticeRelocatesButTheSameAdCodeIsIgnored() throws Exception {
        IndexFragment home = locatedHome();
        // The cached place still has adcode 440104, so the notice changes nothing: no loading
        // starts and the loading view stays gone.
        ApplicationManager.getInstance().notifyObservers("cmd_position_success");
        assertFalse(home.presenter.isLoading());
        assertEquals(View.GONE, home.loadingView.getVisibility());

        // A new adcode (330106) makes the same notice update the address at once and start
        // loading.
        cache().put("user_location", place("330106", "浙江省", "杭州市", "西湖区"), 300);
        ApplicationManager.getInstance().notifyObservers("cmd_position_success");
        assertEquals(" 西湖区 中山路", text(home.getView(), R.id.index_top_address));
        assertTrue(home.presenter.isLoading());
        waitFor(() -> shown(home));
        // The weather expected for adcode 330106 is that of city 101210101.
        assertShows(api("weather/get_index", "city_id=101210101"), home.getView());
    }

    @Test
    public void positionNoticeLeavesAFixedCityPageAlone() throws Exception {
        IndexFragment page = cityPage("101020100", "上海");
        waitFor(() -> shown(page));
        cache().put("user_location", place("440104", "广东省", "广州市", "越秀区"), 300);
        ApplicationManager.getInstance().notifyObservers("cmd_position_success");
        // A page opened for a fixed city keeps its city when the located place changes.
        assertEquals("上海", text(page.getView(), R.id.index_top_address));
    }

    @Test
    public void afterAFixTheExpiredLocationIsAskedForAgain() {
        List<String> seen = new ArrayList<>();
        PositionHelp.OnLocationListener listener = new PositionHelp.OnLocationListener() {
            public void onLoading() { seen.add("loading"); }

            public void onLocation(LocationInfo info) { seen.add(info.getCity()); }

            public void onError(int code, String msg) { seen.add("error"); }
        };
        PositionHelp help = new PositionHelp();
        // With no cached location, the first call reports loading.
        help.assetsLocation(RuntimeEnvironment.getApplication(), listener);
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("广州市");
        fix.setAdCode("440104");
        // Delivering a fix through the map listener reports the city and caches the location.
        help.mLocationListener.onLocationChanged(fix);
        cache().fileOf("user_location").delete(); // the five minutes are over

        // With the cached file gone, the second call reports loading again rather than giving the
        // earlier city. The expected list holds exactly one location.
        help.assetsLocation(RuntimeEnvironment.getApplication(), listener);
        assertEquals(Arrays.asList("loading", "广州市", "loading"), seen);
    }

    @Test
    public void cachedWeatherShowsThroughTheLoadingViewOnlyOnTheLocatedHome() throws Exception {
        WeatherIndexBean stored = new Gson().fromJson("{\"temperature\":\"35\",\"weather_text\":\"测试\",\"wind_direction\":\"东风\","
                + "\"wind_scale\":\"3级\",\"humidity\":\"40\",\"weather_code\":\"9\"}", WeatherIndexBean.class);
        cache().put("index_weather", stored);
        IndexFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With cached weather, the loading view stays visible with no background, so the cached
        // temperature 35 shows through it.
        assertEquals(View.VISIBLE, home.loadingView.getVisibility());
        assertNull(home.loadingView.getBackground());
        assertEquals("35", text(home.getView(), R.id.weahter_temperature));

        pointApiAt(deadUrl()); // the city page keeps what it showed before its request
        // A city page does not show the cached "index_weather".
        assertNotEquals("35", text(cityPage("101020100", "上海").getView(), R.id.weahter_temperature));
    }

    @Test
    public void errorsReachTheViewsAndStayAfterComplete() throws Exception {
        IndexFragment page = cityPage("999", "火星");
        // City 999 is unknown. The page stays behind its loading view, which shows the error
        // message.
        waitFor(() -> !page.presenter.isLoading());
        // Runs the posted UI updates before the assertions read the loading view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
        assertEquals("城市不存在", page.loadingView.contentText.getText().toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherInfoActivity.class).putExtra("cityId", "999");
        // The details report the same unknown city as a toast.
        Robolectric.buildActivity(WeatherInfoActivity.class, intent).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("城市不存在", toast());

        // A one-element array lets the server's lambda read whichever body the loop set last.
        String[] body = {""};
        HttpServer stub = answering(() -> body[0]);
        try {
            pointApiAt("http://127.0.0.1:" + stub.getAddress().getPort() + "/");
            Seen seen = new Seen();
            WeatherIndexPresenter index = new WeatherIndexPresenter();
            index.attachView(seen);
            WeatherInfoPresenter detail = new WeatherInfoPresenter();
            detail.attachView(seen);
            // An empty body gives code 0 with the format mismatch message. A reply with code 1 and
            // no data gives -2 with the no-data message. Both presenters get each answer, so there
            // are four calls in all.
            for (String answer : new String[]{"", "{\"code\":1,\"msg\":\"ok\"}"}) {
                body[0] = answer;
                index.loadIndex("", "", "101020100");
                detail.loadWeatherInfo("", "", "101020100");
                // Both presenters must finish before the next body is set. Within a round both
                // entries have the same text, so the order in which they finish does not matter.
                waitFor(() -> !index.isLoading() && !detail.isLoading());
            }
            assertEquals(Arrays.asList("0 服务端返回数据格式不匹配,请重试", "0 服务端返回数据格式不匹配,请重试", "-2 暂无数据", "-2 暂无数据"), seen.calls);
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            stub.stop(0);
        }
    }

    @Test
    public void errorViewReloadsTheWeather() throws Exception {
        pointApiAt(deadUrl());
        IndexFragment page = cityPage("101020100", "上海");
        // After the connection fails, the loading view becomes clickable and shows the network
        // error message.
        waitFor(() -> page.loadingView.isClickable());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
        assertEquals("请求连接失败，请检查网络设置，请稍后重试", page.loadingView.contentText.getText().toString());

        pointApiAt(server.getBaseUrl());
        // Clicking the error view repeats the request, now against the working server.
        page.loadingView.performClick();
        waitFor(() -> shown(page));
        assertShows(api("weather/get_index", "city_id=101020100"), page.getView());
    }

    @Test
    public void presentersDropACallWhileBusy() {
        Seen seen = new Seen();
        WeatherIndexPresenter index = new WeatherIndexPresenter();
        index.attachView(seen);
        index.loadIndex("", "", "101020100");
        // Each presenter drops a second call made while its first is still loading. Only 上海
        // reaches the view, and the 999 details call reports no error.
        index.loadIndex("", "", "101280101");
        WeatherInfoPresenter detail = new WeatherInfoPresenter();
        detail.attachView(seen);
        detail.loadWeatherInfo("", "", "101020100");
        detail.loadWeatherInfo("", "", "999");
        waitFor(() -> !index.isLoading() && !detail.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.calls.size());
        assertTrue(seen.calls.contains("index 上海"));
        // The index and details presenters finish in either order, so the details entry may be
        // first or second.
        assertTrue(seen.calls.get(0).startsWith("info ") || seen.calls.get(1).startsWith("info "));

        // Once idle, a new call is accepted again and gives 广州 as the third entry.
        index.loadIndex("", "", "101280101");
        waitFor(() -> seen.calls.size() == 3);
        assertEquals("index 广州", seen.calls.get(2));
    }

    @Test
    public void everyWeatherCodeGetsABackgroundAndAnIcon() {
        for (int code = 0; code <= 38; code++) {
            YYWeatherView view = new YYWeatherView(RuntimeEnvironment.getApplication(), null);
            WeatherBg bg = view.findViewById(R.id.weather_view);
            // Resetting the background to "none" before each code means a code that sets no
            // weather type fails the check.
            bg.changeWeather("none");
            view.setWeatherInfo("1", "晴", "北风", "1级", "30", String.valueOf(code));
            assertNotEquals("code " + code, "none", bg.getWeatherType());
            // Every code from 0 to 38 must map to an icon other than the unknown one.
            assertNotEquals("code " + code, R.drawable.wim_unknown, WeatherIconMapper.getIconRes(String.valueOf(code)));
        }
    }
}
