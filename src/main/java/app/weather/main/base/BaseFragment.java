package app.weather.main.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixlerel.weather.view.layout.DataLoadingView;

/**
 * Base of the page fragments. The page's layout (getLayoutId) sits under a
 * see-through DataLoadingView that shows the loading and error states, so content already there
 * (a cached result) stays visible while loading; showContentView hides it again, except an error
 * shown since the last load started (presenters call complete() after a failed result too). Once
 * the view exists initViews runs. Visibility follows setUserVisibleHint (pages of a ViewPager)
 * and onResume/onPause: onVisible and onInvisible, and onLazyLoad once, the first time the
 * prepared page is visible, which unless overridden runs loadData. A tap on the error state
 * calls refresh, which goes to onReload and, unless overridden, reloadData.
 */
public abstract class BaseFragment<P> extends Fragment {

    public P presenter;
    public View rootView;
    public DataLoadingView loadingView;
    public ProgressDialog progressDialog;
    public boolean prepared;
    public boolean lazyLoaded;
    public boolean errorShown;

    public int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void complete() {
    }

    public void loadData() {
    }

    public void reloadData() {
    }

    public void onVisible() {
        lazyLoad();
    }

    public void onInvisible() {
    }

    public void onLazyLoad() {
        loadData();
    }

    public void onReload() {
        reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(inflater.inflate(getLayoutId(), frame, false));
        loadingView = new DataLoadingView(inflater.getContext(), null);
        loadingView.setVisibility(View.GONE);
        loadingView.setOnRefreshListener(new DataLoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoadingView();
                refresh();
            }
        });
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = frame;
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        prepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        prepared = false;
    }

    public final void lazyLoad() {
        if (prepared && getUserVisibleHint() && !lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    public void refresh() {
        errorShown = false;
        onReload();
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public void showContentView() {
        if (loadingView != null && !errorShown) {
            loadingView.resetViews();
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        errorShown = false;
        if (loadingView != null) {
            loadingView.showDefaultLoading();
        }
    }

    public void showLoading(String msg) {
        errorShown = false;
        if (loadingView != null) {
            loadingView.showLoading(msg);
        }
    }

    public void hideLoading() {
        showContentView();
    }

    public void showError(String msg) {
        if (loadingView != null) {
            loadingView.showError(msg, 0);
            errorShown = true;
        }
    }

    public void showErrorView() {
        showError("加载失败，点击重试");
    }

    public void showProgressDialog(String msg) {
        if (getActivity() == null) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
