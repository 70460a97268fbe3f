/*
 * Sends the city requests (located list, recommended list, search, add and delete) to the server
 * and reports each outcome to the attached CityView. Each method builds a parameter map with
 * buildParams for its URL, adds its own fields, and issues the request through SimpleRequest with
 * the shared BasePresenter headers and rsa, zip and encryption flags. The result is observed on
 * the Android main thread, so every view call runs there. A ResultInfo code of 1 means success.
 * Any other code goes to showError with the server message, and a null body or a transport error
 * goes to showError with errorNo 0 or -1.
 */
package citypresenter;

import android.text.TextUtils;

import app.base.BasePresenter;
import app.util.Logger;
import net.ellazo.ApiUrls;
import net.rentarex.SimpleRequest;
import app.user.session.UserSession;
import cityview.CityView;

import com.google.gson.reflect.TypeToken;
import com.kk.securityhttp.domain.ResultInfo;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.base.bean.ResultList;
import com.ixlerel.weather.city.bean.CallResult;
import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.bean.HotCityInfo;
import com.ixlerel.weather.city.bean.SearchResult;
import com.ixlerel.weather.location.LocationInfo;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Each loader has its own busy flag, so a second call while its request is in flight is dropped,
 * not queued. Codes sent to the view: 1 located cities, 2 hot cities, 3 searchCities, 4
 * searchCitiesWithLoading, 5 addCity (answered with the card list), 6 deleteCity. pending is only
 * read here, never set.
 */
public class CityPresenter extends BasePresenter<CityView> {

    /**
     * Guards loadHotCities. It is cleared in onNext, onError and onCompleted, so one finished
     * request always frees it.
     */
    public boolean hotLoading;
    /**
     * Shared by searchCities and searchCitiesWithLoading, so only one search of either kind can be
     * in flight.
     */
    public boolean searchLoading;
    /**
     * Set by addCity and deleteCity and cleared only in their onNext and onError, not in
     * onCompleted.
     */
    public boolean cardLoading;
    public boolean pending;

    /**
     * 添加城市，返回收藏城市列表
     */
    public void addCity(String cityId) {
        // cardLoading is shared with deleteCity, so adding and deleting a city never run at the
        // same time.
        if(cardLoading){
            // A dropped call gets no showLoading and no error, so the view hears nothing about it.
            return;
        }
        if (view != null) {
            // Loading is shown before the flag is set. The early return above therefore keeps a
            // dropped call from showing a spinner that would never be answered.
            view.showLoading("5");
        }

        cardLoading = true;
        // buildParams gets the same URL the request is sent to. userid and city_id are then added
        // on top of its base parameters.
        Map<String, String> map = buildParams(ApiUrls.getInstance().addCityUrl());
        map.put("userid", UserSession.getInstance().getUserId());
        map.put("city_id", cityId);
        addSubscription(
                SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
                        .requestWithUrlMain(ApiUrls.getInstance().addCityUrl(),
                                new TypeToken<ResultInfo<ResultList<CardCityInfo>>>() {
                                }.getType(), map,
                                BasePresenter.getHeaders(), BasePresenter.isRsa, BasePresenter.isZip,
                                BasePresenter.isEncryptResponse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<ResultList<CardCityInfo>>>() {
                            @Override
                            public void onCompleted() {
                                // complete() is the only step here. cardLoading is already reset
                                // in onNext, so it is not touched again.
                                if (view != null) {
                                    view.complete();
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                // Resetting here lets the next add or delete run after a network
                                // failure. Transport errors in this method report errorNo -1.
                                cardLoading = false;
                                if (view != null) {
                                    view.showError("5", -1, "请求失败,请检查网络连接状态");
                                }
                            }
                            @Override
                            public void onNext(ResultInfo<ResultList<CardCityInfo>> resultInfo) {
                                cardLoading = false;
                                if (view != null) {
                                    if (null != resultInfo) {
                                        // Success answers with the whole card list, not just the
                                        // new city. A null data block becomes
                                        // showCardCities(null), so the view must accept a null
                                        // list. An empty list is passed through as it is.
                                        if (1 == resultInfo.getCode()) {
                                            if (resultInfo.getData() != null) {
                                                view.showCardCities(resultInfo.getData().getList());
                                            } else {
                                                view.showCardCities(null);
                                            }
                                        } else {
                                            view.showError("5", resultInfo.getCode(), resultInfo.getMsg());
                                        }
                                    } else {
                                        // A null body is reported as a malformed server response
                                        // with errorNo -1.
                                        view.showError("5", -1, "服务器返回数据格式不正确");
                                    }
                                }
                            }
                        }));
    }

    /**
     * Returns early while a city is being added too, because both use cardLoading.
     */
    public void deleteCity(String cardId) {
        if(cardLoading){
            return;
        }
        if (view != null) {
            view.showLoading("6");
        }

        // Set after showLoading("6") and before the request, so an addCity issued meanwhile
        // returns early.
        cardLoading = true;
        Map<String, String> map = buildParams(ApiUrls.getInstance().deleteCityUrl());
        map.put("userid", UserSession.getInstance().getUserId());
        // The card is named by card_id, not by city_id as in addCity.
        map.put("card_id", cardId);
        addSubscription(
                SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
                        .requestWithUrlMain(ApiUrls.getInstance().deleteCityUrl(),
                                new TypeToken<ResultInfo<CallResult>>() {
                                }.getType(), map,
                                BasePresenter.getHeaders(), BasePresenter.isRsa, BasePresenter.isZip,
                                BasePresenter.isEncryptResponse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<CallResult>>() {
                            @Override
                            public void onCompleted() {
                                if (view != null) {
                                    view.complete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Cleared so the card list can be changed again after a failed
                                // delete.
                                cardLoading = false;
                                if (view != null) {
                                    view.showError("6", -1, "请求失败,请检查网络连接状态");
                                }
                            }

                            @Override
                            public void onNext(ResultInfo<CallResult> resultInfo) {
                                cardLoading = false;
                                if (view != null) {
                                    if (null != resultInfo) {
                                        if (1 == resultInfo.getCode()) {
                                            // Success carries no list, only the signal that the
                                            // card is gone.
                                            view.showCardRemoved();
                                        } else {
                                            view.showError("6", resultInfo.getCode(), resultInfo.getMsg());
                                        }
                                    } else {
                                        view.showError("6", -1, "服务器返回数据格式不正确");
                                    }
                                }
                            }
                        }));
    }

    /**
     * 加载已搜索定位城市列表
     */
    public void loadLocatedCities(LocationInfo locationInfo) {
        // Uses the inherited loading flag from BasePresenter, not one of the three flags declared
        // here. A located-city load is therefore not blocked by hot, search or card requests.
        if (isLoading()) {
            return;
        }
        // Set before showLoading, unlike addCity and the search-with-loading path, which set their
        // flag after it.
        loading = true;
        if (view != null) {
            view.showLoading("1");
        }
        Map<String, String> map = buildParams(ApiUrls.getInstance().cityListUrl());
        // Joins the non-empty province, city and district, each followed by a comma. Example:
        // province "Hubei", city "Wuhan", empty district gives "Hubei,Wuhan,", which is trimmed
        // below to "Hubei,Wuhan".
        StringBuilder stringBuilder = new StringBuilder();
        if(locationInfo != null){
            if (!TextUtils.isEmpty(locationInfo.getProvince())) {
                stringBuilder.append(locationInfo.getProvince());
                stringBuilder.append(",");
            }
            if (!TextUtils.isEmpty(locationInfo.getCity())) {
                stringBuilder.append(locationInfo.getCity());
                stringBuilder.append(",");
            }
            if (!TextUtils.isEmpty(locationInfo.getDistrict())) {
                stringBuilder.append(locationInfo.getDistrict());
                stringBuilder.append(",");
            }
        }
        String result = stringBuilder.toString();
        Logger.log("RxBasePresenter", "area:" + result);
        // The length test adds nothing to isEmpty. When every part is empty, or locationInfo is
        // null, no "area" key is sent at all.
        if (!TextUtils.isEmpty(result) && result.length() > 0) {
            // Only the single trailing comma is removed. Commas between the parts stay as
            // separators.
            if (result.endsWith(",")) {
                result = result.substring(0, result.length() - 1);
            }
            map.put("area", result);
        }
        if(locationInfo != null){
            // Longitude comes first. Example: longitude 114.3 and latitude 30.6 give "114.3:30.6".
            // With a null locationInfo only userid is added beyond the base parameters.
            map.put("grid", locationInfo.getLongitude() + ":" + locationInfo.getLatitude());
        }
        map.put("userid", UserSession.getInstance().getUserId());
        // Builds the request from the presenter's context field, while add, delete and the
        // searches use the application context.
        addSubscription(
                SimpleRequest.create(context)
                        .requestWithUrlMain(ApiUrls.getInstance().cityListUrl(),
                                new TypeToken<ResultInfo<ResultList<CardCityInfo>>>() {
                                }.getType(), map,
                                BasePresenter.getHeaders(), BasePresenter.isRsa, BasePresenter.isZip,
                                BasePresenter.isEncryptResponse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<ResultList<CardCityInfo>>>() {
                            @Override
                            public void onCompleted() {
                                // Unlike add, delete and the searches, onCompleted here clears the
                                // flag and does not call view.complete().
                                loading = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                loading = false;
                                if (view != null) {
                                    // Transport errors here and in loadHotCities report errorNo 0,
                                    // while the other methods use -1.
                                    view.showError("1", 0, "请求失败,请检查网络连接状态");
                                }
                            }

                            @Override
                            public void onNext(ResultInfo<ResultList<CardCityInfo>> resultInfo) {
                                // Cleared before any view call, so a new load can start even while
                                // the view is still handling this result.
                                loading = false;
                                if (view != null) {
                                    if (null != resultInfo) {
                                        if (1 == resultInfo.getCode()) {
                                            // A missing or empty list counts as a failure with
                                            // errorNo -2, so showLocatedCities only ever receives
                                            // at least one city.
                                            if (resultInfo.getData() != null && resultInfo.getData().getList() != null && resultInfo.getData().getList().size() > 0) {
                                                view.showLocatedCities(resultInfo.getData().getList());
                                            } else {
                                                view.showError("1", -2, "还没有收藏的城市列表");
                                            }
                                        } else {
                                            view.showError("1", resultInfo.getCode(), resultInfo.getMsg());
                                        }
                                    } else {
                                        // A null body here is reported with the network-failure
                                        // message, not the malformed-response message used by add,
                                        // delete and the searches.
                                        view.showError("1", -1, "请求失败,请检查网络连接状态");
                                    }
                                }
                            }
                        }));
    }

    /**
     * 加载推荐城市列表
     */
    public void loadHotCities() {
        // No showLoading is sent for hot cities, and a call dropped here also reports nothing.
        if (hotLoading) {
            return;
        }
        hotLoading = true;
        // Only the base parameters from buildParams are sent, with no userid or location.
        Map<String, String> map = buildParams(ApiUrls.getInstance().recommendUrl());
        addSubscription(
                SimpleRequest.create(context)
                        .requestWithUrlMain(ApiUrls.getInstance().recommendUrl(),
                                new TypeToken<ResultInfo<ResultList<HotCityInfo>>>() {
                                }.getType(), map,
                                BasePresenter.getHeaders(), BasePresenter.isRsa, BasePresenter.isZip,
                                BasePresenter.isEncryptResponse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<ResultList<HotCityInfo>>>() {
                            @Override
                            public void onCompleted() {
                                hotLoading = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                hotLoading = false;
                                if (view != null) {
                                    view.showError("2", 0, "请求失败,请检查网络连接状态");
                                }
                            }

                            @Override
                            public void onNext(ResultInfo<ResultList<HotCityInfo>> resultInfo) {
                                hotLoading = false;
                                if (view != null) {
                                    if (null != resultInfo) {
                                        if (1 == resultInfo.getCode()) {
                                            if (resultInfo.getData() != null && resultInfo.getData().getList() != null && resultInfo.getData().getList().size() > 0) {
                                                view.showHotCities(resultInfo.getData().getList());
                                            } else {
                                                // An empty recommendation list is reported as
                                                // errorNo -2 with the same message text as the empty
                                                // located list.
                                                view.showError("2", -2, "还没有收藏的城市列表");
                                            }
                                        } else {
                                            view.showError("2", resultInfo.getCode(), resultInfo.getMsg());
                                        }
                                    } else {
                                        view.showError("2", -1, "请求失败,请检查网络连接状态");
                                    }
                                }
                            }
                        }));
    }

    public boolean isHotLoading() {
        return hotLoading;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isSearchLoading() {
        return searchLoading;
    }

    /**
     * 搜索城市列表
     */
    public void searchCities(String keyword) {
        // Unlike searchCitiesWithLoading, shows no loading indicator. The first argument to
        // showSearchResults is the code "3", not the keyword.
        if (searchLoading) {
            return;
        }
        // Set before the request is built, so a searchCitiesWithLoading call made before the
        // response arrives returns early.
        searchLoading = true;

        Map<String, String> map = buildParams(ApiUrls.getInstance().searchUrl());
        // The keyword is sent exactly as given, with no trimming or empty check.
        map.put("keyword", keyword);
        addSubscription(
                SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
                        .requestWithUrlMain(ApiUrls.getInstance().searchUrl(),
                                new TypeToken<ResultInfo<SearchResult>>() {
                                }.getType(), map,
                                BasePresenter.getHeaders(), BasePresenter.isRsa, BasePresenter.isZip,
                                BasePresenter.isEncryptResponse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<SearchResult>>() {
                            @Override
                            public void onCompleted() {
                                // searchLoading is not reset here. It relies on onNext or onError
                                // having already run.
                                if (view != null) {
                                    view.complete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Cleared so a later search of either kind can run after a failed
                                // one.
                                searchLoading = false;
                                if (view != null) {
                                    view.showError("3", -1, "请求失败,请检查网络连接状态");
                                }
                            }

                            @Override
                            public void onNext(ResultInfo<SearchResult> resultInfo) {
                                searchLoading = false;
                                if (view != null) {
                                    if (null != resultInfo) {
                                        // Code 1 with null data falls to the else branch, so
                                        // showError then receives errorNo 1 with the server
                                        // message.
                                        if (1 == resultInfo.getCode() && resultInfo.getData() != null) {
                                            List<CardCityInfo> listsearch = new ArrayList<>();
                                            // The match goes first in the combined list, and the
                                            // recommendations follow in server order. Example: a
                                            // match with a city_id and three recommendations give
                                            // four entries, with the match at index 0.
                                            CardCityInfo match = resultInfo.getData().getMatch();
                                            List<CardCityInfo> recommend = resultInfo.getData().getRecommend();
                                            // A match without a city_id is dropped, so an empty
                                            // placeholder match adds nothing to the list.
                                            if(match != null && !TextUtils.isEmpty(match.getCity_id())){
                                                // Marks the server's own match object, which the
                                                // view receives directly inside the list.
                                                match.setIs_position("1");
                                                listsearch.add(match);
                                            }
                                            if(recommend != null){
                                                for (int i = 0; i < recommend.size(); i++) {
                                                    listsearch.add(recommend.get(i));
                                                }
                                            }
                                            // When there is no usable match and no
                                            // recommendations, the view gets errorNo -2 instead of
                                            // an empty result list.
                                            if(listsearch.size() > 0){
                                                view.showSearchResults("3", listsearch);
                                            }else{
                                                view.showError("3", -2, "没有搜索到相关城市");
                                            }
                                        } else {
                                            view.showError("3", resultInfo.getCode(), resultInfo.getMsg());
                                        }
                                    } else {
                                        view.showError("3", -1, "服务器返回数据格式不正确");
                                    }
                                }
                            }
                        }));
    }

    /**
     * 搜索城市
     */
    public void searchCitiesWithLoading(String keyword){
        // Returns before showLoading, so a call dropped while a search is running shows no
        // spinner.
        if (searchLoading) {
            return;
        }
        if (view != null) {
            view.showLoading("4");
        }
        // Set after showLoading("4") and shared with searchCities through the same flag.
        searchLoading = true;
        Map<String, String> map = buildParams(ApiUrls.getInstance().searchUrl());
        map.put("keyword", keyword);
        addSubscription(
                SimpleRequest.create(WZApplication.getInstance().getApplicationContext())
                        .requestWithUrlMain(ApiUrls.getInstance().searchUrl(),
                                new TypeToken<ResultInfo<SearchResult>>() {
                                }.getType(), map,
                                BasePresenter.getHeaders(), BasePresenter.isRsa, BasePresenter.isZip,
                                BasePresenter.isEncryptResponse)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultInfo<SearchResult>>() {
                            @Override
                            public void onCompleted() {
                                if (view != null) {
                                    view.complete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                searchLoading = false;
                                if (view != null) {
                                    view.showError("4", -1, "请求失败,请检查网络连接状态");
                                }
                            }

                            @Override
                            public void onNext(ResultInfo<SearchResult> resultInfo) {
                                // Handled exactly as in searchCities, but every view call carries
                                // code "4", so the view can route the result to the loading-backed
                                // search.
                                searchLoading = false;
                                if (view != null) {
                                    if (null != resultInfo) {
                                        // As in searchCities, a code 1 response with null data is
                                        // reported through showError with errorNo 1.
                                        if (1 == resultInfo.getCode() && resultInfo.getData() != null) {
                                            List<CardCityInfo> listsearch = new ArrayList<>();
                                            CardCityInfo match = resultInfo.getData().getMatch();
                                            List<CardCityInfo> recommend = resultInfo.getData().getRecommend();
                                            if(match != null && !TextUtils.isEmpty(match.getCity_id())){
                                                match.setIs_position("1");
                                                listsearch.add(match);
                                            }
                                            if(recommend != null){
                                                for (int i = 0; i < recommend.size(); i++) {
                                                    listsearch.add(recommend.get(i));
                                                }
                                            }
                                            if(listsearch.size() > 0){
                                                view.showSearchResults("4", listsearch);
                                            }else{
                                                view.showError("4", -2, "没有搜索到相关城市");
                                            }
                                        } else {
                                            view.showError("4", resultInfo.getCode(), resultInfo.getMsg());
                                        }
                                    } else {
                                        view.showError("4", -1, "服务器返回数据格式不正确");
                                    }
                                }
                            }
                        }));
    }
}
