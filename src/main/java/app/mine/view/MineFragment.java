/*
 * Shows the page with a profile header (avatar, nickname, ID) and a RecyclerView of template
 * groups inside a SwipeRefreshLayout. onViewCreated registers with EventBus and creates and
 * attaches the presenter, and initViews builds the list and fills the header from UserSession.
 * Templates load on resume while the list is empty and on pull-to-refresh. The profile reloads on
 * start, resume, refresh and the login event, each only while logged in. The view callbacks stop
 * the refresh spinner on data or error.
 */
package app.mine.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.weather.main.base.BaseFragment;
import app.weather.core.image.ImageLoader;
import app.mine.adapter.MineTemplateAdapter;
import app.mine.contract.MineView;
import app.mine.presenter.MinePresenter;
import app.user.session.UserSession;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.mine.bean.MineTemplate;
import com.ixlerel.weather.mine.bean.TemplateData;
import com.ixlerel.weather.mine.bean.UserPersonal;
import com.ixlerel.weather.view.widget.IndexLinLayoutManager;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页-我的信息
 */
public class MineFragment extends BaseFragment<MinePresenter> implements MineView{

	public MineTemplateAdapter templateAdapter;
	public SwipeRefreshLayout refreshLayout;
	/**
	 * True between onResume and onPause.
	 */
	public boolean resumed = false;
	

	/**
	 * Runs on an EventBus event tagged user_login_success. The boolean is ignored, and the session
	 * is checked again instead.
	 */
	@Subscriber(tag = "user_login_success")
	private void loginSuccess(boolean mLogin) {
		if (presenter != null && UserSession.getInstance().isLoggedIn()) {
			presenter.loadUserInfo();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the register call in onViewCreated, so events stop reaching a fragment
		// whose view is gone.
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void complete() {
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears a spinner left showing when no template load is in flight.
		if (presenter != null && !presenter.isLoading()) {
			if (null != refreshLayout && refreshLayout.isShown()) {
				refreshLayout.setRefreshing(false);
			}
		}
		// This has no loading guard, so a normal start followed by onResume sends two profile
		// requests.
		if (presenter != null && UserSession.getInstance().isLoggedIn()) {
			presenter.loadUserInfo();
		}
	}

	@Override
	public void showLoading() {
		if (null != refreshLayout) {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void showTemplates(TemplateData data) {
		if (null != refreshLayout) {
			refreshLayout.setRefreshing(false);
		}
		// data is non-null here because the presenter only calls this with non-null data. setList
		// replaces the whole list.
		List<MineTemplate> templates = data.getTools();
		if (null != templateAdapter) {
			templateAdapter.setList(templates);
		}
	}
	
	
	@Override
	public void showUserInfo(UserPersonal userPersonal) {
		// A null profile leaves the header as filled from UserSession in initViews.
		if (null!=userPersonal) {
			findView(R.id.tv_userid).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().load(findView(R.id.ic_avatar), userPersonal.getAvatar());
			((TextView) findView(R.id.tv_nickname)).setText(userPersonal.getNickname());
			((TextView) findView(R.id.tv_userid)).setText(String.format("ID：%s", userPersonal.getUserid()));
		}
	}
	

	@Override
	public void showError(int code, String msg) {
		if (null != refreshLayout) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
		// Before this runs, presenter is null and every guarded load in this class is skipped.
		presenter = new MinePresenter();
		presenter.attachView(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_index_mine;
	}

	@Override
	public void initViews() {
		RecyclerView recyclerView = findView(R.id.mine_recycler);
		// The adapter starts empty, which makes onResume trigger the first template load.
		templateAdapter = new MineTemplateAdapter(null);
		// Nested scrolling is turned off so the list scrolls along with its enclosing container
		// instead of on its own.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(new IndexLinLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(templateAdapter);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.getId();
			}
		};
		findView(R.id.rl_login).setOnClickListener(onClickListener);
		refreshLayout = findView(R.id.swipe_container);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.app_style));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The profile is reloaded only when a template load can also start. A pull during
				// a template load just leaves the spinner running until that load ends.
				if (presenter != null && !presenter.isLoading()) {
					presenter.loadTemplates();
					if (UserSession.getInstance().isLoggedIn()) {
						presenter.loadUserInfo();
					}
				}
			}
		});
		// Fills the header from the cached session so it shows before the network profile arrives.
		if (UserSession.getInstance().isLoggedIn()) {
			findView(R.id.tv_userid).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().load(findView(R.id.ic_avatar), UserSession.getInstance().getAvatar());
			((TextView) findView(R.id.tv_nickname)).setText(UserSession.getInstance().getNickname());
			((TextView) findView(R.id.tv_userid)).setText(String.format("ID：%s", UserSession.getInstance().getUserId()));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Templates are fetched only while the list is empty, so returning to a filled page does
		// not refetch them.
		if (null != templateAdapter && templateAdapter.getData().size() == 0) {
			if (presenter != null && !presenter.isLoading()) {
				presenter.loadTemplates();
			}
		}
		if (presenter != null && UserSession.getInstance().isLoggedIn()) {
			presenter.loadUserInfo();
		}
		resumed = true;
	}
}
