/*
 * Declares the screen callbacks CityPresenter calls with its request results. showError and
 * showLoading take a string request code, so one screen can tell which request an error or spinner
 * belongs to.
 */
package cityview;

import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.bean.HotCityInfo;

import app.weather.core.base.BaseView;

import java.util.List;

public interface CityView extends BaseView {

    /**
     * 显示推荐城市列表
     */
    void showHotCities(List<HotCityInfo> citylist);
    /**
     * 显示已收藏城市列表
     */
    void showCardCities(List<CardCityInfo> citylist);

    void showCardRemoved();


    /**
     * 显示定位城市列表
     */
    void showLocatedCities(List<CardCityInfo> citylist);
    /**
     * 显示搜索结果列表
     */
    void showSearchResults(String code, List<CardCityInfo> citylist);

    /**
     * 显示错误信息
     */
    void showError(String code, int errorNo, String strMsg);

    void showLoading(String code);
}
