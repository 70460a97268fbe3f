/*
 * Drives a city weather screen with two panels: a list of saved city cards and a search panel
 * holding a hot-city grid and a results list. CityPresenter does the loading, adding, deleting and
 * searching, and reports back through the CityView callbacks further down. Those callbacks update
 * the adapters and swap which panel or loading state is visible. When selectedFlag is "1" the
 * screen acts as a city picker: taps hand a LocationInfo to CityManagerActivity.closeFinish
 * instead of opening details or adding cities. The manage and cancel buttons carry string tags
 * that decide what each tap does, and setEditMode rewrites those tags as edit mode turns on and
 * off.
 */
package app.city.index;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.weather.main.base.BaseFragment;
import app.weather.adapter.CardAdapter;
import app.weather.adapter.HotCityAdapter;
import app.weather.adapter.MultiCardAdapter;
import cityview.CityView;
import citypresenter.CityPresenter;
import app.user.session.UserSession;
import app.util.CacheManager;
import app.util.ClickUtils;
import app.util.DeviceUtils;
import app.util.Logger;
import app.weather.core.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.WZApplication;
import com.ixlerel.weather.city.bean.CardCityInfo;
import com.ixlerel.weather.city.bean.HotCityInfo;
import com.ixlerel.weather.city.ui.activity.CityManagerActivity;
import com.ixlerel.weather.city.view.CityFooterView;
import com.ixlerel.weather.index.ui.activity.TodayWeatherActivity;
import com.ixlerel.weather.location.LocationInfo;
import com.ixlerel.weather.location.PositionHelp;
import com.ixlerel.weather.view.widget.IndexLinLayoutManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter-backed fragment that shows saved cities and lets the user edit, search, add or pick a
 * city, depending on selectedFlag and edit mode.
 */
public class DayForecastFragment extends BaseFragment<CityPresenter>
        implements CityView
{
    /**
     * Adapter for the saved city cards; showLocatedCities and showCardCities replace its list, and
     * its size gates edit mode and the full-screen loading and error views.
     */
    public CardAdapter cardAdapter;
    /**
     * Kept so showCardCities can scroll the card list back to the top after a refresh.
     */
    public IndexLinLayoutManager layoutManager;
    /**
     * Holds the search results; hideSearchPanel clears it with setList(null).
     */
    public MultiCardAdapter searchResultAdapter;
    /**
     * Backs the hot-city grid; an empty city list tells showSearchPanel and searchCity that hot
     * cities still have to be loaded.
     */
    public HotCityAdapter hotCityAdapter;
    /**
     * Its tag is "0" to enter edit mode, "1" to finish editing, or "2" to add a city in picker
     * mode; setEditMode overwrites the tag with "1" or "0".
     */
    public TextView manageButton;
    /**
     * True while the cards show delete controls; card taps and long presses do nothing while it is
     * set.
     */
    public boolean editMode;
    // 调用界面传过来的标记
    public String selectedFlag = null;
    /**
     * Zero makes onViewCreated start the initial location and card load; any other value waits for
     * an explicit loadData or reloadData.
     */
    public int fragmentType = 0;

    /**
     * Android rebuilds fragments through the no-argument constructor, so a recreated instance
     * falls back to selectedFlag null and fragmentType 0.
     */
    public DayForecastFragment(){

    }

    /**
     * The values passed here live only in fields and are not saved to a Bundle, so they are lost
     * if the system recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public DayForecastFragment(int fragmentType, String selectedFlag){
        this.selectedFlag = selectedFlag;
        this.fragmentType = fragmentType;
    }

    @SuppressLint("ValidFragment")
    public DayForecastFragment(int fragmentType){
        this.fragmentType = fragmentType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index_city;
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created after super.onViewCreated, so every listener built in initViews
        // checks it for null before use.
        presenter = new CityPresenter();
        presenter.attachView(this);

        // 类型为 0 时加载定位城市以及已添加的城市数据
        if (fragmentType == 0)
		    loadData();
    }

    @Override
    public void initViews()
    {
        RecyclerView recyclerView = findView(R.id.recycler_view);
        cardAdapter = new CardAdapter(null);
        layoutManager = new IndexLinLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        cardAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(@NonNull @NotNull BaseQuickAdapter<?, ?> adapter, @NonNull @NotNull View view, int position)
            {
				// In edit mode a tap only logs and opens or selects nothing, including for the
				// located city.
				ClickUtils.debounce(view);
                if (view.getTag() != null && view.getTag() instanceof CardCityInfo)
                {
					CardCityInfo cardCityInfo = (CardCityInfo) view.getTag();
                    if(editMode)
                    {
                        Logger.log("IndexCityFragment", "initViews-->编辑状态");
                        // 如果是自己定位的不能删除
                        if("1".equals(cardCityInfo.getIs_position()))
                        {
                            Logger.log("IndexCityFragment", "initViews-->自己定位的城市不允许编辑");
                        }
                    }else
                    {
                        // Picker mode returns the card's city id and location name to the hosting
                        // manager activity, which then closes.
                        if("1".equals(selectedFlag) && getActivity() != null
                                && getActivity() instanceof CityManagerActivity)
                        {
                            // 选择城市
                            Logger.log("IndexCityFragment", "initViews-->选择城市");
                            LocationInfo locationInfo = new LocationInfo();
                            locationInfo.setCityCode(cardCityInfo.getCity_id());
                            locationInfo.setCity(cardCityInfo.getLocation());
                            ((CityManagerActivity)getActivity()).closeFinish(locationInfo);
                        }else
                        {

                            Logger.log("IndexCityFragment", "initViews-->查看详情: " + cardCityInfo
                                    .getCity_id() + " " + cardCityInfo.getArea());
                            // Outside picker mode the tap opens the detail screen for that city id
                            // and location name.
                            TodayWeatherActivity.startWeatherActivity(cardCityInfo.getCity_id(), cardCityInfo.getLocation()	);

                        }
                    }
                }
            }
        });
        cardAdapter.setOnItemLongClickListener(new OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position)
            {
                Logger.log("IndexCityFragment", "onItemLongClick-->position：" + position);
                // 如果是设置页面刷新城市不允许长按

				if("1".equals(selectedFlag))
				{
					Logger.log("IndexCityFragment", "onItemLongClick-->卡片设置场景，禁用长按");
					return false;
				}

				if(editMode)
				{
					Logger.log("IndexCityFragment", "onItemLongClick-->编辑状态，禁用长按");
					return false;
				}

                if(view.getTag() != null && view.getTag() instanceof CardCityInfo)
				{
					CardCityInfo cardCityInfo = (CardCityInfo) view.getTag();
					// 如果是自己定位的不能删除
					if ("1".equals(cardCityInfo.getIs_position()))
					{
						Logger.log("IndexCityFragment", "onItemLongClick-->不允许编辑");
						return false;
					}
				}
                ClickUtils.debounce(view);
                // A null view is how onEditWeatherClick tells a long press from a button tap; it
                // enters edit mode only when at least one card exists.
                onEditWeatherClick(null);
                return true;
            }
        });

        cardAdapter.setDeleteListener(new CardAdapter.OnDeleteListener() {
            @Override
            public void onDelete(CardCityInfo cardCityInfo) {
                // The guard checks the city id, but the delete request is sent with the card id. A
                // request is skipped while the presenter reports one pending, so a repeated tap
                // does not send a second delete.
                if(cardCityInfo != null && !TextUtils.isEmpty(cardCityInfo.getCity_id())){
                    Logger.log("IndexCityFragment", "editWeather-->待移除的卡片——>" + cardCityInfo.getCity_id());
                    if(presenter != null && !presenter.isPending())
                    {
                         presenter.deleteCity(cardCityInfo.getCard_id());
                    }
                } else {
                    // Reached when the card is null or has no city id.
                    ToastUtil.show("请选择城市");
                }
            }
        });
        recyclerView.setAdapter(cardAdapter);
        GridView hot = findView(R.id.city_search_hot);
        hot.setSelector(new ColorDrawable(Color.TRANSPARENT));
        hot.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter field at click time, so creating hotCityAdapter only after
                // this listener is registered still works.
                List<HotCityInfo> cities = hotCityAdapter.getCities();
                // Position is checked against the current list, so a tap that arrives after the
                // list shrinks is ignored.
                if (cities.size() > position)
                {
                    HotCityInfo hotCityInfo = cities.get(position);
                    if("1".equals(selectedFlag) && getActivity() != null
                            && getActivity() instanceof CityManagerActivity)
                    {
                        // 选择城市
                        Logger.log("IndexCityFragment", "onItemClick-->选择城市");
                        LocationInfo locationInfo = new LocationInfo();
                        locationInfo.setCityCode(hotCityInfo.getCity_id());
                        // An is_mine "1" entry is the location entry inserted by addLocationCity;
                        // its real city name is in user_city, not in city.
                        if ("1".equals(hotCityInfo.getIs_mine()))
                        {
                            Logger.log("IndexCityFragment", "onItemClick-->选择城市-点击了定位");
                            locationInfo.setCity(hotCityInfo.getUser_city());
                        }else
                        {
                            Logger.log("IndexCityFragment", "onItemClick-->选择城市-点击了：" + hotCityInfo.getCity());
                            locationInfo.setCity(hotCityInfo.getCity());
                        }
                        ((CityManagerActivity)getActivity()).closeFinish(locationInfo);
                    }else
                    {
                        if ("1".equals(hotCityInfo.getIs_mine()))
                        {
                            Logger.log("IndexCityFragment", "onItemClick-->点击了定位");
                            // Outside picker mode a hot city tap does not add anything; it fills
                            // the search box and runs a search for that name.
                            searchCity(hotCityInfo.getUser_city());
                        }
                        else
                        {
                            Logger.log("IndexCityFragment", "onItemClick-->点击了：" + hotCityInfo.getCity());
                            searchCity(hotCityInfo.getCity());
                        }
                    }

                }
            }
        });
        hotCityAdapter = new HotCityAdapter(getContext(), null);
        hot.setAdapter(hotCityAdapter);
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One listener serves five views and branches on the clicked view's id.
                switch (v.getId())
                {
                    case R.id.search_btn_bar:

                        showSearchPanel();
                        break;
                    case R.id.city_title_cancel:
                        onCancelClick(v);
                        break;
                    case R.id.city_title_manage:
                       onEditWeatherClick(v);
                        break;
                    case R.id.city_search_search:
                        EditText editText = findView(R.id.city_search_key);
                        // The typed key is trimmed here, but the keyboard search action below
                        // passes it untrimmed.
                        String key = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(key))
                            performSearch(key);
                        break;
                    case R.id.city_search_cancel:
                        hideSearchPanel();
                        break;
                }
            }
        };
        manageButton = findView(R.id.city_title_manage);
        // Default tags: manage "0" enters edit mode, and cancel "3" falls into the finish-editing
        // branch of onCancelClick.
        manageButton.setTag("0");
        ImageView cancelView = findView(R.id.city_title_cancel);
        cancelView.setTag("3");
        Logger.log("IndexCityFragment", "mSelected:" + selectedFlag);
        // Picker mode turns manage into an add button (tag "2") and shows cancel as a back button
        // (tag "4") that closes the screen.
        if("1".equals(selectedFlag))
        {
            manageButton.setTag("2");
            cancelView.setTag("4");
			manageButton.setText("");
			manageButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_city_add,0,0,0);
			cancelView.setImageResource(R.drawable.ic_city_back);
			cancelView.setVisibility(View.VISIBLE);
        }
        manageButton.setOnClickListener(onClickListener);
        findView(R.id.city_title_cancel).setOnClickListener(onClickListener);
        findView(R.id.search_btn_bar).setOnClickListener(onClickListener);
        findView(R.id.city_search_cancel).setOnClickListener(onClickListener);
        findView(R.id.city_search_search).setOnClickListener(onClickListener);
        EditText edit = findView(R.id.city_search_key);
        edit.setHint(getResources().getString(R.string.city_search_input));
        // Only the IME search action starts a search; returning true for every action also
        // consumes Enter and other actions.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH: {
                        String key = v.getText().toString();
                        Logger.log("IndexCityFragment", "onEditorAction-->key:" + key);
                        if (!TextUtils.isEmpty(key))
                            performSearch(key);
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit runs a live match. Clearing the box sends nothing, so the
                // last results stay listed.
                if (!TextUtils.isEmpty(s))
                {
                    String key = s.toString();
                    onKeyChanged(key);
                }

            }
        });
        RecyclerView searchResult = findView(R.id.city_search_result);
        searchResultAdapter = new MultiCardAdapter(null);
        IndexLinLayoutManager linearLayoutManager = new IndexLinLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        searchResult.setLayoutManager(linearLayoutManager);
        searchResultAdapter.setOnItemChildClickListener(new OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
                // 未登录时提示登录
                if(!UserSession.getInstance().isLoggedIn()){
                    ToastUtil.show("请先登录");
                    return;
                }
                if (view.getTag() != null && view.getTag() instanceof CardCityInfo)
                {
                    CardCityInfo cardCityInfo = (CardCityInfo) view.getTag();
                    if (presenter != null) {
                        // The presenter reports the added cards through showCardCities.
                        presenter.addCity(cardCityInfo.getCity_id());
                    }
                }
            }
        });
        searchResultAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // 下面这段代码设置城市

                if (view.getTag() != null && view.getTag() instanceof CardCityInfo) {
                    CardCityInfo cardCityInfo = (CardCityInfo) view.getTag();
                    // Outside picker mode tapping a result row adds that city; in picker mode it
                    // returns the city with its area as the name.
                    if(!"1".equals(selectedFlag))
					{
						 if (presenter != null)
                        presenter.addCity(cardCityInfo.getCity_id());
					}else
					{
						 LocationInfo locationInfo = new LocationInfo();
						locationInfo.setCityCode(cardCityInfo.getCity_id());
						locationInfo.setCity(cardCityInfo.getArea());
						((CityManagerActivity)getActivity()).closeFinish(locationInfo);
					}
                }
            }
        });
        searchResult.setAdapter(searchResultAdapter);
    }

    /**
     * Prepends a location entry to the hot-city list when a location is cached under
     * "user_location". The list is changed in place and the same object is returned, so it must be
     * non-null and mutable. Example: cached city X and hot list [A, B] become [location, A, B],
     * where the first entry has is_mine "1" and user_city X.
     */
    public final List<HotCityInfo> addLocationCity(List<HotCityInfo> cities)
    {
        LocationInfo locationInfo = (LocationInfo) CacheManager.getInstance(WZApplication.getInstance().getApplicationContext()).getAsObject("user_location");
        if (locationInfo != null)
        {
            HotCityInfo hotCityInfo = new HotCityInfo();
            // This fixed label is what the grid cell shows; the click handler reads user_city for
            // the actual city.
            hotCityInfo.setCity("定位");
            hotCityInfo.setIs_mine("1");
            hotCityInfo.setUser_city(locationInfo.getCity());
            cities.add(0, hotCityInfo);
        }
        return cities;
    }

    /**
     * Dispatches manage-button taps by tag, or handles a long press when v is null. Tag "0" enters
     * edit mode only if cards exist, "1" leaves it, and "2" opens search. Example: the first tap
     * on tag "0" calls setEditMode(true), which sets the tag to "1", so the next tap finishes
     * editing.
     */
    public final void onEditWeatherClick(View v)
	{

		if (v != null && v.getTag() != null)
		{
			String weatherTap = (String)v.getTag();
			Logger.log("IndexCityFragment", "editWeather-->tag:" + weatherTap);
			// 进入编辑状态
			if ("0".equals(weatherTap))
			{
				// Entering edit mode with no cards would leave nothing to delete, so it is
				// refused.
				if (cardAdapter == null || cardAdapter.getData().size() <= 0)
					return;
				setEditMode(true);
			}else if("2".equals(weatherTap))//点击添加.
			{
				showSearchPanel();
			}
			else if("1".equals(weatherTap))//结束编辑
			{
				setEditMode(false);
			}else
			{
				// Reached for any tag other than "0", "1" and "2".
				Logger.log("IndexCityFragment", "editWeather-->无法识别的事件类型");
			}
		}else
		{
			// 表示长按 触发编辑状态
			Logger.log("IndexCityFragment", "editWeather-->长按时触发编辑状态");
			if (cardAdapter == null || cardAdapter.getData().size() <= 0)
				return;
			setEditMode(true);
		}
	}
	/**
	 * Runs for every non-empty text change. Typing is not queued: a keystroke that arrives while a
	 * search is loading starts no match.
	 */
	public final void onKeyChanged(String key)
	{
		Logger.log("IndexCityFragment", "mateGames-->key:" + key);
		// 输入不为空且当前没有搜索在进行时匹配城市
		if (null != presenter && !TextUtils.isEmpty(key) && !presenter.isSearchLoading()) {
			presenter.searchCities(key);
		}
	}
	/**
	 * Tag "4" (picker mode) closes the screen; any other tag, a non-string tag, no tag or a null
	 * view only leaves edit mode.
	 */
	public final void onCancelClick(View v)
	{
		if(v != null)
		{
			if(v.getTag() != null && v.getTag() instanceof String)
			{
				if("4".equals(v.getTag()))//点击取消状态
				{
					// Inside the manager activity, closeFinish(null) reports that no city was
					// chosen; any other host activity is simply finished.
					if(getActivity() != null && getActivity() instanceof CityManagerActivity)
					{
						((CityManagerActivity)getActivity()).closeFinish(null);
					}else
					{
						getActivity().finish();
					}
				}else//结束编辑
				{
					setEditMode(false);
				}
			}else
			{
				setEditMode(false);
			}
		}else
		{
			setEditMode(false);
		}
	}


	/**
	 * Sets the flag and then brings the manage button's tag, text and icon, and the adapter's
	 * delete controls, into line with it. It also replaces a picker-mode "2" tag, after which the
	 * button toggles editing instead of adding.
	 */
	public final void setEditMode(boolean edit)
    {
        editMode = edit;
        if (editMode)
        {
            manageButton.setTag("1");
            manageButton.setText("完成");
            // 把完成图标给上
            manageButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_city_title_done,0,0,0);
        } else
        {
            manageButton.setTag("0");
            manageButton.setText("编辑");
            manageButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_city_title_manage,0,0,0);
        }
        // The cancel view is hidden in both directions, including the back button that picker mode
        // made visible.
        findView(R.id.city_title_cancel).setVisibility(View.GONE);
        if (cardAdapter != null)
            cardAdapter.setShowDelete(editMode);
    }

    /**
     * Needs a non-empty name, a presenter and the hot-city adapter; otherwise nothing changes. It
     * opens the search panel already filled with the name and runs the search.
     */
    public final void searchCity(String cityName)
    {
        if (!TextUtils.isEmpty(cityName) && presenter != null && hotCityAdapter != null)
        {
            findView(R.id.city_main).setVisibility(View.GONE);
            findView(R.id.city_search).setVisibility(View.VISIBLE);
            EditText view = findView(R.id.city_search_key);
            // setText also fires the text watcher, so onKeyChanged may start a match first;
            // performSearch then does nothing while isSearchLoading() reports true.
            view.setText(cityName);
            // Puts the cursor after the last character of the inserted name.
            view.setSelection(cityName.length());
            // Hot cities load lazily, only when the grid is still empty and no hot-city request is
            // running, so reopening the panel does not refetch them.
            if (presenter != null && hotCityAdapter.getCities().size() == 0 && !presenter.isHotLoading())
            {
                presenter.loadHotCities();
            }
            performSearch(cityName);
        }
    }

    /**
     * Swaps the main panel for the search panel and loads hot cities on first use; it does nothing
     * until the presenter and hot-city adapter exist.
     */
    public final void showSearchPanel()
    {
        if (presenter != null && hotCityAdapter != null) {
            findView(R.id.city_main).setVisibility(View.GONE);
            findView(R.id.city_search).setVisibility(View.VISIBLE);
            if (presenter != null && hotCityAdapter.getCities().size() == 0 && !presenter.isHotLoading()) {
                presenter.loadHotCities();
            }
        }
    }

    /**
     * Returns to the card list and resets the search panel to show hot cities, so it reopens
     * without old results. The typed key stays in the box.
     */
    public final void hideSearchPanel()
    {
        EditText view = findView(R.id.city_search_key);
        DeviceUtils.hideKeyboard(getActivity(), view);
        findView(R.id.city_search).setVisibility(View.GONE);
        findView(R.id.city_main).setVisibility(View.VISIBLE);
        findView(R.id.city_search_result).setVisibility(View.GONE);
        findView(R.id.search_hot).setVisibility(View.VISIBLE);
        if (searchResultAdapter != null)
            searchResultAdapter.setList(null);
    }

    /**
     * The keyboard is hidden even when the search is skipped because another one is still loading.
     */
    public final void performSearch(String key)
    {
        DeviceUtils.hideKeyboard(getActivity(), findView(R.id.city_search_key));
        if (presenter != null && !presenter.isSearchLoading())
        {
            presenter.searchCitiesWithLoading(key);
        }
    }

    @Override
    public void complete() {
        dismissProgressDialog();
        showContentView();
    }

    /**
     * Maps presenter request codes to loading UI. "5" means adding, "4" searching, "6" removing,
     * and "1" is the card list load. Any other code shows nothing.
     */
    @Override
    public void showLoading(String top)
    {
        if ("5".equals(top)){
            showProgressDialog("添加中,请稍后...");
        }else if("4".equals(top))
        {
        	if ("4".equals(top))
            	DeviceUtils.hideKeyboard(getActivity(), findView(R.id.city_search_key));
            showProgressDialog("搜索中,请稍后...");
        }
		else if("6".equals(top))
		{
			showProgressDialog("移除中,请稍后...");
		}
        else if("1".equals(top))
        {
            // The full-screen loading view replaces the list only on first load; a refresh over
            // existing cards shows no indicator.
            if(cardAdapter != null && cardAdapter.getData().size() == 0)
            {
                showLoadingView();
            }
        }
    }

    @Override
    public void showError(String top, int code, String msg)
    {
        if("1".equals(top))
        {
            if(cardAdapter != null && cardAdapter.getData().size() == 0)
            {
                super.showErrorView();
            }
        }
    }

    @Override
    public void showLocatedCities(List<CardCityInfo> cities)
    {
        // The located-city result replaces the whole card list; cities must be non-null because
        // its size is read below.
        showContentView();
        if (cardAdapter != null) {
            // Footers are removed before the list is set, so repeated loads never stack more than
            // one footer.
            cardAdapter.removeAllFooterView();
            cardAdapter.setList(cities);
            // With exactly one card, a footer is added that opens the search panel as a way to add
            // more cities.
            if (cities.size() == 1) {
                RelativeLayout relativeLayout = new CityFooterView(getContext());
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSearchPanel();
                    }
                });
                cardAdapter.addFooterView(relativeLayout);
            }
        }
    }

    /**
     * Called after a city is added. It always leaves edit mode. A non-empty list closes the search
     * panel and replaces the cards, while a null or empty list triggers a full reload instead.
     */
    @Override
    public void showCardCities(List<CardCityInfo> cities)
    {
        ToastUtil.show("添加成功!");
        setEditMode(false);
        if (cities != null && cities.size() > 0){
            hideSearchPanel();
            if (cardAdapter != null) {
                cardAdapter.removeAllFooterView();
                cardAdapter.setList(cities);
                if (cities.size() == 1) {
                    RelativeLayout relativeLayout = new CityFooterView(getContext());
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSearchPanel();
                        }
                    });
                    cardAdapter.addFooterView(relativeLayout);
                } else if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }

            }
        }else{
            reloadData();
        }
    }

    @Override
    public void showHotCities(List<HotCityInfo> cities)
    {
        if (hotCityAdapter != null) {
            // Goes through addLocationCity, so the cached location entry appears first in the
            // grid.
            hotCityAdapter.setCities(addLocationCity(cities));
        }
    }

    @Override
    public void showSearchResults(String code, List<CardCityInfo> cities)
    {
        findView(R.id.search_hot).setVisibility(View.GONE);
        findView(R.id.city_search_result).setVisibility(View.VISIBLE);
        if (searchResultAdapter != null)
            searchResultAdapter.setList(cities);
    }

    @Override
    public void showCardRemoved() {
        ToastUtil.show("移除成功!");
        reloadData();
    }

	// 重新定位并加载城市数据
	@Override
	public void reloadData()
	{
		super.reloadData();
		if (presenter == null || presenter.isLoading())
		{
			return;
		}
        LocationInfo locationInfo = (LocationInfo) CacheManager.getInstance(WZApplication.getInstance().getApplicationContext())
                .getAsObject("user_location");
        if (locationInfo == null)
        {
            // A location failure still loads cards, passing null as the location to the presenter.
            PositionHelp mPositionHelp = new PositionHelp();
            mPositionHelp.assetsLocation(getContext().getApplicationContext(), new PositionHelp.OnLocationListener()
            {
                @Override
                public void onLoading()
                {
                    showLoadingView();
                    Logger.log("IndexCityFragment", "onLoading-->");
                }

                @Override
                public void onLocation(LocationInfo mLocationInfo)
                {
                    Logger.log("IndexCityFragment", "onLocation-->" + mLocationInfo.toString());
                    //请求数据
                    if(presenter != null) {
                        presenter.loadLocatedCities(mLocationInfo);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage)
                {
                    Logger.log("IndexCityFragment", "onError-->code:" + errorCode + ",message:" + errorMessage);
                    // 定位失败
                    if(presenter != null) {
                        presenter.loadLocatedCities(null);
                    }
                }
            });

        }else
        {
            presenter.loadLocatedCities(locationInfo);
        }
	}
    @Override
    public void loadData() {
        super.loadData();
        if (cardAdapter != null && cardAdapter.getData().size() == 0) {
            if (presenter != null)
			{
                if (!presenter.isLoading()) {
                    PositionHelp mPositionHelp = new PositionHelp();
                    mPositionHelp.assetsLocation(getContext().getApplicationContext(), new PositionHelp.OnLocationListener()
                    {
                        @Override
                        public void onLoading()
                        {
                            showLoadingView();
                            Logger.log("IndexCityFragment", "onLoading-->");
                        }

                        @Override
                        public void onLocation(LocationInfo mLocationInfo)
                        {
                            Logger.log("IndexCityFragment", "onLocation-->" + mLocationInfo.toString());
                            //请求数据
                            if(presenter != null)
                            {
                                presenter.loadLocatedCities(mLocationInfo);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage)
                        {
                            Logger.log("IndexCityFragment", "onError-->code:" + errorCode + ",message:" + errorMessage);
                            // 定位失败
                            if (presenter != null)
                                presenter.loadLocatedCities(null);
                        }
                    });
                }
            }
        }
    }


}
