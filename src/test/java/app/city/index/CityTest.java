/*
 * Drives CityManagerActivity and its DayForecastFragment with Robolectric against AppTestBase's
 * local HTTP server. The tests cover the card list, the search panel, edit mode, pick mode and the
 * error view. Each test makes a fresh guest with newUser, which also fills UserSession. Most tests
 * then cache a 深圳 location with locatedIn深圳 before opening the page, because the card order, the
 * footer and the hot cities all depend on it. The helpers work on views directly: row lays out a
 * RecyclerView so a holder exists, api changes server state from outside the app, and toast reads
 * the last toast.
 */
package app.city.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiConfig;
import app.router.Router;
import app.user.session.UserSession;
import app.util.CacheManager;
import citymanager.CityManager;

import com.floodgate.prognosticate.variant.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.ui.activity.CityManagerActivity;
import com.ixlerel.weather.index.ui.activity.MainActivity;
import com.ixlerel.weather.index.ui.activity.TodayWeatherActivity;
import com.ixlerel.weather.location.LocationInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import locationcallback.LocationCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestBase;
import ui.toast.ToastManager;

/** The cities page through DayForecastFragment against the API stand-in. */
public class CityTest extends AppTestBase {

    /** Posts a form to the stand-in, as a second client would. */
    public static JsonObject api(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // setDoOutput makes the request a POST, with the form built below as its body.
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // kv holds key, value, key, value and so on. Only the values are URL-encoded, and the
        // pairs are joined by &, so api("city/del", "userid", "7", "card_id", "c1") sends
        // userid=7&card_id=c1. An odd count reads kv[i + 1] past the end and throws.
        for (int i = 0; i < kv.length; i += 2) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole answer is read as UTF-8 and must parse as a JSON object. On an HTTP error
        // status, getInputStream throws instead of returning a body.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A new user of the stand-in (one card: 北京) as the session's user. */
    public static String newUser() throws Exception {
        // A random equipment value makes every call a distinct guest, so no two tests share cards.
        // The id is read from data.userid.
        String id = api("user/guest_login", "equipment", UUID.randomUUID().toString()).getAsJsonObject("data").get("userid").getAsString();
        UserSession.getInstance().setUserId(id);
        // Any non-empty token works here. The add test later sets it to "" to get the login
        // prompt, and then to "t" to add again.
        UserSession.getInstance().setLoginToken("token-" + id);
        return id;
    }

    /**
     * Caches a located position under "user_location" before the page opens. With it, the card
     * list starts with a 深圳 card and the hot cities start with a located entry. Tests that skip
     * this see only the user's own cards plus a footer.
     */
    static void locatedIn深圳() {
        LocationInfo l = new LocationInfo();
        l.setAdCode("440305");
        l.setProvince("广东省");
        l.setCity("深圳市");
        l.setDistrict("南山区");
        l.setLongitude(113.93);
        l.setLatitude(22.53);
        CacheManager.getInstance(WZApplication.getInstance()).put("user_location", l, 300);
    }

    /** Like waitFor, but longer: the AMap callback needs both clock and real time. */
    static DayForecastFragment open(ActivityController<CityManagerActivity> c) {
        // setup takes the activity through create, start and resume, so the fragment in
        // fragment_content is attached and has its view. Callers still wait for the cards, which
        // arrive asynchronously.
        CityManagerActivity a = c.setup().get();
        return (DayForecastFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Opens the page without extras, which is outside pick mode.
     */
    static DayForecastFragment cities() {
        return open(Robolectric.buildActivity(CityManagerActivity.class));
    }

    /**
     * Scrolls to pos, then measures and lays the list out at exactly 1080×5000, so the rows get
     * bound. Without the layout pass, findViewHolderForAdapterPosition returns null and .itemView
     * throws. The tall height leaves room for several card rows at once.
     */
    static View row(DayForecastFragment f, int list, int pos) {
        RecyclerView rv = f.findView(list);
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Card locations in list order, so a whole list can be compared in one assert.
     */
    static List<String> names(List<CardCityInfo> cards) {
        List<String> n = new ArrayList<>();
        for (CardCityInfo c : cards) n.add(c.getLocation());
        return n;
    }

    /**
     * Text of the most recent toast. This fails on null if no toast has been shown yet, and fails
     * on the cast if that toast's view is not a TextView.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static int shown(DayForecastFragment f, int id) {
        return f.findView(id).getVisibility();
    }

    @Before
    public void reset() {
        // Clears the ToastManager singleton so that the next use within this test creates a new
        // one.
        ToastManager.instance = null;
        Router.appContext = RuntimeEnvironment.getApplication(); // set once a process, as at a real start
        // AMap answers (error 13: no cell or Wi-Fi here) only with the location permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void tabShowsCardsWithDailyStripLocatedCityMarkedAndFirst() throws Exception {
        newUser();
        locatedIn深圳();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.fragments != null && main.fragments.size() > 1 && main.fragments.get(1).getView() != null);
        DayForecastFragment f = (DayForecastFragment) main.fragments.get(1);
        ((ViewGroup) main.findViewById(R.id.view_tab_layout)).getChildAt(1).performClick();
        waitFor(() -> f.cardAdapter.getData().size() == 2);

        // The located city comes first, ahead of the user's own card, and only that card shows the
        // location icon. The non-located card carries a five-entry daily strip, and no footer is
        // added when location worked.
        assertEquals(List.of("深圳", "北京"), names(f.cardAdapter.getData()));
        assertEquals(View.VISIBLE, row(f, R.id.recycler_view, 0).findViewById(R.id.item_ic_location).getVisibility());
        assertEquals(View.GONE, row(f, R.id.recycler_view, 1).findViewById(R.id.item_ic_location).getVisibility());
        assertEquals(5, ((ViewGroup) row(f, R.id.recycler_view, 1).findViewById(R.id.item_weathers)).getChildCount());
        assertEquals(0, f.cardAdapter.getFooterLayoutCount());
    }

    @Test
    public void failedLocationListsOneCardWithFooterOpeningSearch_emptyListShowsErrorView() throws Exception {
        newUser();
        DayForecastFragment f = cities();
        waitWithClock(() -> f.cardAdapter.getData().size() == 1);
        assertEquals("北京", f.cardAdapter.getData().get(0).getLocation());
        assertEquals(1, f.cardAdapter.getFooterLayoutCount());
        f.cardAdapter.getFooterLayout().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, shown(f, R.id.city_search));
        assertEquals(View.GONE, shown(f, R.id.city_main));

        // A second user whose only card is deleted through the API opens the page with an empty
        // list. The loading view then becomes a clickable error with a retry text.
        String id = newUser();
        String card = api("city/lists", "userid", id).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("card_id").getAsString();
        api("city/del", "userid", id, "card_id", card);
        DayForecastFragment empty = cities();
        waitWithClock(() -> empty.loadingView.getVisibility() == View.VISIBLE && empty.loadingView.isClickable());
        assertEquals("加载失败，点击重试", empty.loadingView.contentText.getText().toString());
        assertEquals(0, empty.cardAdapter.getData().size());
        empty.manageButton.performClick();       // no edit mode without cards
        assertFalse(empty.editMode);
    }

    @Test
    public void searchPanelHotCitiesLocatedFirstTypingAndSearchKeyShowBothRowKindsCancelRestores() throws Exception {
        newUser();
        locatedIn深圳();
        DayForecastFragment f = cities();
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        f.findView(R.id.search_btn_bar).performClick();
        waitFor(() -> f.hotCityAdapter.getCount() > 0);
        assertEquals("定位", f.hotCityAdapter.getItem(0).getCity());
        assertEquals("深圳市", f.hotCityAdapter.getItem(0).getUser_city());
        assertEquals("北京", f.hotCityAdapter.getItem(1).getCity());

        EditText key = f.findView(R.id.city_search_key);
        // Typing alone starts a search, with no key press. 重庆 gives two results, and the result
        // list replaces the hot cities.
        key.setText("重庆");
        waitFor(() -> f.searchResultAdapter.getData().size() == 2);
        assertEquals(View.VISIBLE, shown(f, R.id.city_search_result));
        assertEquals(View.GONE, shown(f, R.id.search_hot));
        // There are two row kinds. Result 0 carries a weather strip (item_weathers) and result 1
        // has none.
        assertNotNull(row(f, R.id.city_search_result, 0).findViewById(R.id.item_weathers));
        assertNull(row(f, R.id.city_search_result, 1).findViewById(R.id.item_weathers));

        // With the key emptied, cancel clears the results and brings back the main list.
        key.setText("");
        f.findView(R.id.city_search_cancel).performClick();
        assertEquals(0, f.searchResultAdapter.getData().size());
        assertEquals(View.VISIBLE, shown(f, R.id.city_main));

        f.findView(R.id.search_btn_bar).performClick();
        // Pinyin input is matched as well. The search key then starts a new search that reports
        // loading at once, checked right after onEditorAction, and that ends with 万州 first.
        key.setText("wanzhou");
        waitFor(() -> f.searchResultAdapter.getData().size() == 1);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(f.presenter.isSearchLoading());
        waitFor(() -> !f.presenter.isSearchLoading());
        assertEquals("万州", f.searchResultAdapter.getData().get(0).getLocation());
    }

    @Test
    public void tappingResultAddsCityLeavesEditModeAndShowsNewList_addButtonNeedsLogin() throws Exception {
        newUser();
        locatedIn深圳();
        DayForecastFragment f = cities();
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        f.findView(R.id.search_btn_bar).performClick();
        ((EditText) f.findView(R.id.city_search_key)).setText("重庆");
        waitFor(() -> f.searchResultAdapter.getData().size() == 2);
        f.setEditMode(true);
        row(f, R.id.city_search_result, 0).performClick();
        waitFor(() -> f.cardAdapter.getData().size() == 3);
        assertEquals("添加成功!", toast());
        assertFalse(f.editMode);
        assertEquals(View.VISIBLE, shown(f, R.id.city_main));
        assertEquals(List.of("深圳", "北京", "重庆"), names(f.cardAdapter.getData()));

        f.findView(R.id.search_btn_bar).performClick();
        ((EditText) f.findView(R.id.city_search_key)).setText("万州");
        waitFor(() -> f.searchResultAdapter.getData().size() == 1);
        // With an empty login token, the add button only shows the login toast. Setting a token
        // again lets the same button add 万州 as the fourth card.
        UserSession.getInstance().loginToken = "";
        row(f, R.id.city_search_result, 0).findViewById(R.id.item_btn_add).performClick();
        assertEquals("请先登录", toast());
        UserSession.getInstance().loginToken = "t";
        row(f, R.id.city_search_result, 0).findViewById(R.id.item_btn_add).performClick();
        waitFor(() -> f.cardAdapter.getData().size() == 4);
        assertEquals("万州", f.cardAdapter.getData().get(3).getLocation());
    }

    @Test
    public void editModeShowsDeleteIconsButOnLocatedCardAndDeleteReloads() throws Exception {
        String id = newUser();
        // A third card is added server-side before the page opens, so three cards are expected.
        api("city/add", "userid", id, "city_id", "101020100");
        locatedIn深圳();
        DayForecastFragment f = cities();
        waitFor(() -> f.cardAdapter.getData().size() == 3);
        // A long click on a card enters edit mode and sets the manage tag to "1". The located card
        // at 0 shows no delete icon, and the added card at 2 does.
        row(f, R.id.recycler_view, 1).performLongClick();
        assertTrue(f.editMode);
        assertEquals("1", f.manageButton.getTag());
        assertEquals(View.GONE, row(f, R.id.recycler_view, 0).findViewById(R.id.item_delete_icon).getVisibility());
        assertEquals(View.VISIBLE, row(f, R.id.recycler_view, 2).findViewById(R.id.item_delete_icon).getVisibility());

        // Deleting reloads the list, and api then reads the server's own list to confirm that the
        // card is gone there too.
        row(f, R.id.recycler_view, 2).findViewById(R.id.item_delete_icon).performClick();
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        assertEquals("移除成功!", toast());
        assertEquals(List.of("深圳", "北京"), names(f.cardAdapter.getData()));
        List<String> left = new ArrayList<>();
        api("city/lists", "userid", id).getAsJsonObject("data").getAsJsonArray("list").forEach(e -> left.add(e.getAsJsonObject().get("location").getAsString()));
        assertEquals(List.of("深圳", "北京"), left);
    }

    static ActivityController<CityManagerActivity> pick(LocationCallback callback) {
        // startCityManager starts the page with selected="1" and takes the callback. The captured
        // intent is replayed so that the controller opens in pick mode.
        CityManager.getInstance().startCityManager(RuntimeEnvironment.getApplication(), callback);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("selected"));
        return Robolectric.buildActivity(CityManagerActivity.class, started);
    }

    @Test
    public void pickModeReturnsTappedCardHotCityOrResultAndCancelReturnsNothing() throws Exception {
        newUser();
        locatedIn深圳();
        List<String> got = new ArrayList<>();
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocated(LocationInfo info) {
                got.add(info == null ? "null" : info.getCityCode() + " " + info.getCity());
            }
        };
        ActivityController<CityManagerActivity> c = pick(callback);
        DayForecastFragment f = open(c);
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        // Tapping a card returns it and finishes the activity.
        row(f, R.id.recycler_view, 1).performClick();
        assertTrue(c.get().isFinishing());
        c.destroy();

        c = pick(callback);
        DayForecastFragment g = open(c);
        // In pick mode, the manage button opens the search panel, where hot cities and results can
        // be tapped.
        g.manageButton.performClick();
        waitFor(() -> g.hotCityAdapter.getCount() > 0);
        ((GridView) g.findView(R.id.city_search_hot)).performItemClick(null, 0, 0);   // the located entry
        c.destroy();

        c = pick(callback);
        DayForecastFragment h = open(c);
        h.manageButton.performClick();
        ((EditText) h.findView(R.id.city_search_key)).setText("重庆");
        waitFor(() -> h.searchResultAdapter.getData().size() == 2);
        row(h, R.id.city_search_result, 0).performClick();
        c.destroy();

        c = pick(callback);
        // The title cancel finishes without a choice, and the callback still receives null.
        open(c).findView(R.id.city_title_cancel).performClick();
        assertTrue(c.get().isFinishing());
        c.destroy();
        // The located hot entry carries no city code and keeps the full cached name 深圳市. Cards and
        // search results carry their codes.
        assertEquals(List.of("101010100 北京", "null 深圳市", "101040100 重庆", "null"), got);
    }

    @Test
    public void cardTapOutsidePickModeOpensTodayWeather() throws Exception {
        newUser();
        locatedIn深圳();
        DayForecastFragment f = cities();
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        row(f, R.id.recycler_view, 0).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TodayWeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101280601", next.getStringExtra("cityId"));
        assertEquals("深圳", next.getStringExtra("selectArea"));
    }

    @Test
    public void listErrorShowsErrorViewOnlyOverNoCardsAndItsTapReloads() throws Exception {
        newUser();
        locatedIn深圳();
        // Nothing listens on port 1 of the loopback, so the first load fails and the error view
        // becomes clickable. ApiConfig.instance is cleared with each property change. The finally
        // block restores the server URL even if the wait fails, because later tests use it.
        System.setProperty("weather.api", "http://127.0.0.1:1/");
        ApiConfig.instance = null;
        DayForecastFragment f;
        try {
            f = cities();
            waitFor(() -> f.loadingView.isClickable());
        } finally {
            System.setProperty("weather.api", server.getBaseUrl());
            ApiConfig.instance = null;
        }
        // A tap on the error view reloads against the working server, and the cards replace the
        // error view.
        f.loadingView.performClick();
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        assertEquals(View.GONE, f.loadingView.getVisibility());
        // An error that arrives while cards are shown keeps the error view hidden.
        f.showError("1", 308, "请求连接失败");
        assertEquals(View.GONE, f.loadingView.getVisibility());
    }

    @Test
    public void manageAndCancelTagsPickTheAction() throws Exception {
        newUser();
        locatedIn深圳();
        ActivityController<CityManagerActivity> c = Robolectric.buildActivity(CityManagerActivity.class);
        DayForecastFragment f = open(c);
        View cancel = f.findView(R.id.city_title_cancel);
        assertEquals(List.of("0", "3"), List.of(f.manageButton.getTag(), cancel.getTag()));
        waitFor(() -> f.cardAdapter.getData().size() == 2);
        f.manageButton.performClick();
        assertTrue(f.editMode);
        assertEquals(List.of("1", "完成"), List.of(f.manageButton.getTag(), f.manageButton.getText().toString()));
        f.manageButton.performClick();
        assertFalse(f.editMode);
        assertEquals(List.of("0", "编辑"), List.of(f.manageButton.getTag(), f.manageButton.getText().toString()));
        f.setEditMode(true);
        cancel.performClick();                   // "3" only ends editing
        assertFalse(f.editMode);
        assertFalse(c.get().isFinishing());

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CityManagerActivity.class).putExtra("selected", "1");
        DayForecastFragment g = open(Robolectric.buildActivity(CityManagerActivity.class, pick));
        View back = g.findView(R.id.city_title_cancel);
        // In pick mode the manage tag is "2" with no text, and the back button is tagged "4" and
        // visible.
        assertEquals(List.of("2", "4", "", View.VISIBLE), List.of(g.manageButton.getTag(), back.getTag(), g.manageButton.getText().toString(), back.getVisibility()));
        waitFor(() -> g.cardAdapter.getData().size() == 2);
        // In pick mode a long click is refused (it returns false), so edit mode stays off.
        assertFalse(row(g, R.id.recycler_view, 1).performLongClick());
        assertFalse(g.editMode);
        g.manageButton.performClick();          // "2" opens the search panel
        assertEquals(View.VISIBLE, shown(g, R.id.city_search));
    }
}
