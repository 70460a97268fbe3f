/*
 * Shows current weather, hourly and daily forecasts, either for the device's located position
 * (empty cityId) or for a fixed city given as arguments. onCreate reads cityId and area and
 * registers with ApplicationManager, then onViewCreated creates the presenter and either starts
 * location or loads the city directly. Location results, swipe refresh, lazy load and reload all
 * call presenter.loadIndex with the shared location, coordinates and cityId fields, and results
 * come back through the WeatherIndexView callbacks showWeatherIndex, complete and showNetError.
 * The located page first draws a cached bean and writes each new result back under the same cache
 * key, and a "cmd_position_success" broadcast makes it locate again.
 */
package weather.index.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.weather.main.base.BaseFragment;
import locationcallback.LocationCallback;
import citymanager.CityManager;
import app.weather.adapter.DailyWeatherAdapter;
import app.weather.adapter.HourlyWeatherAdapter;
import app.weather.contract.WeatherIndexView;
import app.weather.presenter.WeatherIndexPresenter;
import app.core.ApplicationManager;
import app.util.CacheManager;
import app.util.Logger;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.index.bean.WeatherIndexBean;
import com.ixlerel.weather.index.ui.activity.WeatherInfoActivity;
import com.ixlerel.weather.location.LocationInfo;
import com.ixlerel.weather.location.PositionHelp;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.view.widget.LinearLayoutManagerWithScrollTop;
import com.ixlerel.weather.view.widget.YYWeatherView;

import java.util.Observable;
import java.util.Observer;

/**
 * 主fragment
 */
public class IndexFragment extends BaseFragment<WeatherIndexPresenter> implements WeatherIndexView, Observer {

    private TextView addressView;
    private HourlyWeatherAdapter hourlyAdapter;
    private DailyWeatherAdapter dailyAdapter;
    /**
     * adCode of the last successful location; stays empty until one arrives and is used both to
     * skip repeated positions and to decide the error fallback.
     */
    private String adCode;
    private YYWeatherView weatherView;
    /**
     * Built in onLocation as "province,city,district"; null until a location succeeds.
     */
    private String location;
    /**
     * Built as "longitude:latitude", longitude first.
     */
    private String coordinates;
    /**
     * Empty or null marks the located home page; any value makes this a fixed-city page for
     * loading, caching and broadcasts.
     */
    private String cityId;
    private String area;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Keys written here are the ones onCreate reads back; passing a null or empty cityId yields
     * the located home page.
     */
    public static IndexFragment newInstance(String cityId, String area) {
        IndexFragment fragment = new IndexFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cityId", cityId);
        bundle.putString("area", area);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the observer here balances the addObserver call in onCreate.
        super.onDestroy();
        if (weatherView != null) {
            weatherView.release();
        }
        ApplicationManager.getInstance().removeObserver(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_home;
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Presenter must exist before locate or refreshWeather, since both end in
        // presenter.loadIndex.
        presenter = new WeatherIndexPresenter();
        presenter.attachView(this);
        if (TextUtils.isEmpty(cityId)) {
            locate();
        } else {
            refreshWeather();
        }
    }

    /**
     * Each call starts a new PositionHelp request; it runs both at view creation and on every
     * position broadcast.
     */
    private void locate() {
        new PositionHelp().assetsLocation(getContext(), new PositionHelp.OnLocationListener() {

            @Override
            public void onLoading() {
                showLoading("正在定位…");
            }

            @Override
            public void onLocation(LocationInfo locationInfo) {
                // A repeated position with the same adCode returns early, so broadcasts for an
                // unchanged place do not reload or reset the title.
                if (locationInfo.getAdCode().equals(adCode)) {
                    return;
                }
                adCode = locationInfo.getAdCode();
                // For district "A" and street "B" the title becomes " A B", with a leading space
                // before the district.
                addressView.setText(String.format(" %s %s", locationInfo.getDistrict(), locationInfo.getStreet()));
                showLoading("天气获取中…");
                // For province "P", city "C", district "D" this gives "P,C,D"; refresh, lazy load
                // and reload reuse this value.
                location = String.format("%s,%s,%s", locationInfo.getProvince(), locationInfo.getCity(), locationInfo.getDistrict());
                coordinates = String.format("%s:%s", locationInfo.getLongitude(), locationInfo.getLatitude());
                presenter.loadIndex(location, coordinates, cityId);
            }

            @Override
            public void onError(int code, String msg) {
                // Falls back to a load with all nulls only when no location has ever succeeded, so
                // a page that already has a located result keeps it.
                if (TextUtils.isEmpty(adCode)) {
                    presenter.loadIndex(null, null, null);
                }
            }
        });
    }

    /**
     * Empty location and coordinates leave cityId as the only input for a fixed-city page.
     */
    private void refreshWeather() {
        showLoading("天气获取中…");
        presenter.loadIndex("", "", cityId);
    }

    @Override
    public void initViews() {
        findView(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        // Pull to refresh repeats the last request with the current fields; complete stops the
        // spinner.
        swipeLayout = findView(R.id.swipe_container);
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.app_style));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.loadIndex(location, coordinates, cityId);
                }
            }
        });

        addressView = findView(R.id.index_top_address);
        weatherView = findView(R.id.index_weather_view);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a city turns this page into a fixed-city page: cityId is set, so later
                // results are no longer cached and position broadcasts are ignored.
                CityManager.getInstance().startCityManagerFromApp(new LocationCallback() {
                    @Override
                    public void onLocated(LocationInfo locationInfo) {
                        Logger.log("BaseFragment", "onSuccess-->");
                        if (locationInfo != null) {
                            Logger.log("BaseFragment", "onSuccess-->locationInfo:" + locationInfo.toString());
                            cityId = locationInfo.getCityCode();
                            area = locationInfo.getCity();
                            addressView.setText(area);
                            refreshWeather();
                        }
                    }
                });
            }
        });
        ImageView backBtn = findView(R.id.index_back_btn);
        // On the located page the cached bean is drawn before any network result; the cast relies
        // on showWeatherIndex being the code that stores this key.
        if (TextUtils.isEmpty(cityId)) {
            Object cacheAsObject = CacheManager.getInstance(WZApplication.getInstance().getApplicationContext()).getAsObject("index_weather");
            if (cacheAsObject != null) {
                WeatherIndexBean weatherCacheBean = (WeatherIndexBean) cacheAsObject;
                weatherView.setWeatherInfo(weatherCacheBean.getTemperature(), weatherCacheBean.getWeather_text(),
                        weatherCacheBean.getWind_direction(), weatherCacheBean.getWind_scale(),
                        weatherCacheBean.getHumidity(), weatherCacheBean.getWeather_code());
            }
            Drawable addDrawable = getResources().getDrawable(R.drawable.ic_index_addplus);
            Drawable locationDrawable = getResources().getDrawable(R.drawable.ic_top_address);
            addressView.setCompoundDrawablesRelativeWithIntrinsicBounds(addDrawable, null, locationDrawable, null);
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            // A fixed-city page centres the title, shows only the trailing location icon and
            // offers a back button.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addressView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Drawable locationDrawable = getResources().getDrawable(R.drawable.ic_top_address);
            addressView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, locationDrawable, null);
            addressView.setText(area);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        // Both adapters start with null lists and are filled only by showWeatherIndex.
        RecyclerView hourlyRecycler = findView(R.id.weather_hour_recycler);
        hourlyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        hourlyAdapter = new HourlyWeatherAdapter(null);
        hourlyRecycler.setAdapter(hourlyAdapter);
        RecyclerView dailyRecycler = findView(R.id.weather_day_recycler);
        dailyRecycler.setLayoutManager(new LinearLayoutManagerWithScrollTop(getContext(), LinearLayoutManager.VERTICAL, false));
        dailyAdapter = new DailyWeatherAdapter(null);
        dailyRecycler.setAdapter(dailyAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added here and removed in onDestroy. The two calls must stay paired so the
        // application manager does not keep a finished fragment.
        ApplicationManager.getInstance().addObserver(this);
        // Arguments are read before onViewCreated runs, because it picks locate or refresh from cityId.
        Bundle arguments = getArguments();
        // Without arguments cityId stays null and the page behaves as the located home page.
        if (arguments != null) {
            cityId = arguments.getString("cityId");
            area = arguments.getString("area");
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (weatherView != null) {
            weatherView.pauseAnimations();
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Loads with whatever location, coordinates and cityId hold at this moment, null values
        // included.
        showLoadingView();
        if (presenter != null) {
            presenter.loadIndex(location, coordinates, cityId);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (weatherView != null) {
            weatherView.resumeAnimations();
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        if (presenter != null) {
            presenter.loadIndex(location, coordinates, cityId);
        }
    }

    @Override
    public void complete() {
        // Called when a request ends; the refreshing flag is cleared through post so it runs from
        // the layout's message queue.
        hideLoading();
        showContentView();
        if (swipeLayout != null) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void showNetError(int code, String msg) {
        // Only the message is shown; the error code is not used.
        showError(msg);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Non-string arguments and other commands are ignored.
        if (arg instanceof String) {
            // A broadcast position success restarts location, unless this page shows a fixed
            // city. If the adCode is unchanged, the callback ignores it.
            if ("cmd_position_success".equals(arg) && TextUtils.isEmpty(cityId)) {
                locate();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showWeatherIndex(final WeatherIndexBean indexBean) {
        // Only the located home page writes the shared cache key that it reads at start.
        if (TextUtils.isEmpty(cityId)) {
            // Written on every located result so the next start can draw it at once in initViews.
            CacheManager.getInstance(WZApplication.getInstance().getApplicationContext()).put("index_weather", indexBean);
        }
        weatherView.setWeatherInfo(indexBean.getTemperature(), indexBean.getWeather_text(),
                indexBean.getWind_direction(), indexBean.getWind_scale(), indexBean.getHumidity(), indexBean.getWeather_code());
        // The listener is replaced on each result and reads cityId and area when clicked, so it
        // uses the city current at click time with the latest bean's values.
        weatherView.setOnClickLisenter(new YYWeatherView.WeatherClickListener() {
            @Override
            public void onClick() {
                WeatherInfoActivity.startActivity(cityId, area, indexBean.getTemperature(),
                        indexBean.getWeather_text(), indexBean.getWind_direction(), indexBean.getWind_scale(), indexBean.getHumidity(), indexBean.getWeather_code());
            }
        });
        // A null hourly or daily list leaves the previous list on screen.
        if (indexBean.getHourly() != null) {
            hourlyAdapter.setList(indexBean.getHourly());
        }
        if (indexBean.getDaily() != null) {
            // The daily title stays hidden until a daily list has arrived at least once.
            findView(R.id.daily_title).setVisibility(View.VISIBLE);
            dailyAdapter.setList(indexBean.getDaily());
        }
        // The bean's location text is used as the title only when no location, city id or area has
        // named the place.
        if (TextUtils.isEmpty(adCode) && TextUtils.isEmpty(cityId) && TextUtils.isEmpty(area)) {
            addressView.setText(indexBean.getLocation());
        }
    }
}
