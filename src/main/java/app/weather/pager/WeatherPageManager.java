/*
 * Process-wide singleton that turns the menu list from AppConfigManager into pages. buildFragments
 * walks the menu in order, records each target id in pageIds and creates a fragment for the ids it
 * knows. indexOfTarget finds an id's position in that same menu list. openTarget launches an
 * activity for an id instead of showing a page.
 */
package app.weather.pager;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.city.index.DayForecastFragment;
import app.mine.view.MineFragment;
import app.router.Router;
import app.splash.AppConfigManager;
import weather.index.home.IndexFragment;

import com.ixlerel.weather.city.ui.activity.CityManagerActivity;
import com.ixlerel.weather.index.ui.activity.FragContainerActivity;
import com.ixlerel.weather.splash.bean.PageBean;

import java.util.ArrayList;
import java.util.List;

public class WeatherPageManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static WeatherPageManager instance;

    public List<String> pageIds = new ArrayList<>();

    public static WeatherPageManager getInstance() {
        if (instance == null) {
            synchronized (WeatherPageManager.class) {
                if (instance == null) {
                    instance = new WeatherPageManager();
                }
            }
        }
        return instance;
    }

    public Fragment createFragment(String targetId) {
        Fragment fragment = null;
        // "1" and "3" yield a fragment; "2" and any other id return null.
        switch (targetId) {
            case "1":
                fragment = new IndexFragment();
                break;
            case "2":
                break;
            case "3":
                fragment = new MineFragment();
                break;
        }

        return fragment;
    }

    /**
     * Returns the menu position of the first entry whose target id matches. It returns -1 for an
     * empty id, a missing or empty menu, or no match.
     */
    public int indexOfTarget(final String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return -1;
        }

        List<PageBean> pageBeans = AppConfigManager.getInstance().getMenuList();
        if (pageBeans != null && pageBeans.size() > 0) {
            for (int i = 0; i < pageBeans.size(); i++) {
                String curId = pageBeans.get(i).getTarget_id();
                if (curId.equals(targetId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public List<Fragment> buildFragments() {
        // pageIds is rebuilt on every call and gets every menu entry's id, including ids that
        // produce no fragment, so its positions follow the menu list.
        pageIds.clear();
        List<PageBean> pageBeans = AppConfigManager.getInstance().getMenuList();
        if (pageBeans != null && pageBeans.size() > 0) {
            List<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < pageBeans.size(); i++) {
                PageBean bean = pageBeans.get(i);
                pageIds.add(bean.getTarget_id());

                String targetId = bean.getTarget_id();
                switch (targetId) {
                    case "1":
                        fragments.add(new IndexFragment());
                        break;
                    case "2":
                        // The day forecast page is given its menu position i.
                        fragments.add(new DayForecastFragment(i));
                        break;
                }
            }
            return fragments;
        }
        // A missing or empty menu yields null, not an empty list.
        return null;
    }

    /** 打开某个间面，跳转类型*/
    public void openTarget(String targetId) {
        // targetId must not be null, because a switch on a null String throws
        // NullPointerException. "2" opens the city manager; any other id opens the fragment
        // container with the id passed as the "target_id" extra.
        switch (targetId) {
            case "2":
                Router.startClass(CityManagerActivity.class.getName());
                break;
            default:
                Router.startClassWithExtras(FragContainerActivity.class.getName(), "target_id", targetId);
                break;
        }
    }
}
