/*
 * Drives CityPresenter against the API through a recording view, Rec, whose callbacks each append
 * one short string, so tests can assert the exact order and count of view calls. Each presenter
 * call starts an asynchronous request guarded by a busy flag. Tests check what was shown
 * synchronously, then poll with waitFor until the flags clear. The loader codes in the strings are
 * 1 for located cities, 3 and 4 for the two searches, 5 for add and 6 for delete, and each error
 * pairs that code with the server or network code.
 */
package citypresenter;

import static app.city.index.CityTest.api;
import static app.city.index.CityTest.newUser;
import static org.junit.Assert.*;

import app.core.ApiConfig;
import cityview.CityView;

import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.bean.HotCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.AppTestBase;

/** CityPresenter's rules against the API stand-in: busy flags, search order, errors by code. */
public class CityPresenterTest extends AppTestBase {

    static class Rec implements CityView {
        final List<String> calls = new ArrayList<>();
        List<CardCityInfo> results;

        public void showHotCities(List<HotCityInfo> l) { calls.add("hot"); }
        public void showCardCities(List<CardCityInfo> l) { calls.add("cards " + l.size()); }
        public void showCardRemoved() { calls.add("removed"); }
        public void showLocatedCities(List<CardCityInfo> l) { calls.add("located " + l.size()); }
        public void showSearchResults(String code, List<CardCityInfo> l) { results = l; calls.add("results " + code); }
        public void showError(String code, int no, String msg) { calls.add("error " + code + " " + no + " " + msg); }
        public void showLoading(String code) { calls.add("loading " + code); }

        /**
         * Counts recorded calls by prefix, so "located" matches whatever list size followed it.
         */
        long count(String start) {
            return calls.stream().filter(c -> c.startsWith(start)).count();
        }
    }

    static CityPresenter presenter(Rec view) {
        CityPresenter p = new CityPresenter();
        p.attachView(view);
        return p;
    }

    /**
     * Renders each card as location, is_position and itemType run together and separated by
     * spaces, e.g. "重庆11" for a match with both flags set.
     */
    static String flagged(List<CardCityInfo> l) {
        StringBuilder b = new StringBuilder();
        for (CardCityInfo c : l) b.append(c.getLocation()).append(c.getIs_position()).append(c.getItemType()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void eachLoaderDropsASecondCallWhileItsOwnRequestRuns() throws Exception {
        // A fresh user makes the card list predictable: after the add below, the list shown has
        // two entries, hence the wait for "cards 2".
        String id = newUser();
        Rec v = new Rec();
        CityPresenter p = presenter(v);
        p.addCity("101020100");
        p.deleteCity("c1");              // shares cardLoading with addCity
        p.searchCities("北京");
        p.searchCitiesWithLoading("北京"); // shares searchLoading with searchCities
        p.loadHotCities();
        p.loadHotCities();
        p.loadLocatedCities(null);
        p.loadLocatedCities(null);
        // All four flags are still set right after the calls, so each second call was refused
        // rather than queued; of the first calls, only addCity (5) and loadLocatedCities (1)
        // report loading.
        assertTrue(p.cardLoading && p.isSearchLoading() && p.isHotLoading() && p.isLoading());
        assertEquals(List.of("loading 5", "loading 1"), v.calls);
        waitFor(() -> !p.cardLoading && !p.isSearchLoading() && !p.isHotLoading() && !p.isLoading());
        assertEquals(List.of(1L, 1L, 1L, 1L), List.of(v.count("cards 2"), v.count("results 3"), v.count("hot"), v.count("located")));
        // The refused calls leave no trace later either: no removal, no loading for delete or the
        // loading search, and no results under code 4.
        assertEquals(0, v.count("removed") + v.count("loading 6") + v.count("loading 4") + v.count("results 4"));

        // Reads the user's card list directly from the API and takes the card_id of the second
        // entry to delete.
        String card = api("city/lists", "userid", id).getAsJsonObject("data").getAsJsonArray("list").get(1).getAsJsonObject().get("card_id").getAsString();
        p.deleteCity(card);              // runs again once the flag is cleared
        waitFor(() -> v.calls.contains("removed"));
    }

    @Test
    public void searchPutsTheFlaggedMatchFirstThenRecommendationsInServerOrder() {
        Rec v = new Rec();
        CityPresenter p = presenter(v);
        p.searchCitiesWithLoading("重庆");
        waitFor(() -> v.results != null);
        // The exact match comes first with is_position and itemType both 1, and the recommendation
        // after it has both 0.
        assertEquals("重庆11 万州00", flagged(v.results));
        v.results = null;
        p.searchCities("广东");          // no match: recommendations only, none flagged
        waitFor(() -> v.results != null);
        assertEquals("广州00 深圳00", flagged(v.results));
        // Only the loading search reports loading, and each result call carries the code of the
        // search that made it.
        assertEquals(List.of("loading 4", "results 4", "results 3"), v.calls);
    }

    @Test
    public void errorsCarryTheLoaderCodeAndTheServerOrNetworkCode() throws Exception {
        newUser();
        Rec v = new Rec();
        CityPresenter p = presenter(v);
        // Each wait lets the shared search or card flag clear; without it the next call would be
        // dropped, as in the first test.
        p.searchCitiesWithLoading("火星");
        waitFor(() -> !p.isSearchLoading());
        // A blank query fails with code 0 under loader 3.
        p.searchCities(" ");
        waitFor(() -> !p.isSearchLoading());
        p.addCity("999");
        waitFor(() -> !p.cardLoading);
        p.deleteCity("no-such-card");
        waitFor(() -> !p.cardLoading);
        // Points the API at an address no server answers and clears the ApiConfig singleton, so
        // the next request rebuilds it from the property. The finally block restores both, since a
        // system property outlives the test.
        System.setProperty("weather.api", "http://127.0.0.1:1/");
        ApiConfig.instance = null;
        try {
            p.loadLocatedCities(null);
            waitFor(() -> !p.isLoading());
        } finally {
            System.setProperty("weather.api", server.getBaseUrl());
            ApiConfig.instance = null;
        }
        // Only error calls are compared; the loading calls between them are ignored.
        List<String> errors = new ArrayList<>();
        for (String c : v.calls) if (c.startsWith("error")) errors.add(c);
        assertEquals(List.of("error 4 -2 没有搜索到相关城市", "error 3 0 请输入城市名称", "error 5 0 城市不存在",
                "error 6 0 该城市已不在列表中", "error 1 308 请求连接失败，请检查网络设置，请稍后重试"), errors);
    }
}
