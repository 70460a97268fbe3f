/*
 * Checks the mine page that WeatherPageManager opens for target "3". This covers its
 * FragContainerActivity host and title, the template list with its tool grid, and the profile
 * filled in after a guest login. It also covers pull to refresh, grid and footer links,
 * MinePresenter's error codes against a local HTTP server, and the container's handling of an
 * unknown target. Each test starts logged out, with a new UserSession and with Router's context
 * set.
 */
package app.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ApiConfig;
import app.mine.contract.MineView;
import app.mine.presenter.MinePresenter;
import app.mine.view.MineFragment;
import app.router.Router;
import app.user.session.UserSession;
import app.weather.pager.WeatherPageManager;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.ui.activity.FragContainerActivity;
import com.ixlerel.weather.mine.bean.TemplateData;
import com.ixlerel.weather.mine.bean.UserPersonal;
import com.ixlerel.weather.view.widget.CommentTitleView;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.webview.ui.WebViewActivity;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppTestBase;

public class MinePageTest extends AppTestBase {

    @Before
    public void loggedOut() {
        // Clearing UserSession.instance starts every test logged out, which the hidden user id
        // check relies on.
        UserSession.instance = null;
        Router.appContext = RuntimeEnvironment.getApplication();
    }

    static Intent nextStarted() {
        // Takes the next recorded activity start, so successive calls return successive starts in
        // order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuTarget3ShowsToolGridsProfileAndOpensLinks() {
        // openTarget only records the start. The test builds the activity from that intent itself.
        WeatherPageManager.getInstance().openTarget("3");
        Intent intent = nextStarted();
        assertEquals(FragContainerActivity.class.getName(), intent.getComponent().getClassName());
        FragContainerActivity page = Robolectric.buildActivity(FragContainerActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.app_name), ((CommentTitleView) page.findViewById(R.id.title_view)).titleView.getText().toString());
        MineFragment mine = (MineFragment) page.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        waitFor(() -> mine.templateAdapter.getData().size() == 2);
        RecyclerView list = mine.findView(R.id.mine_recycler);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout at 1080×4000 then binds the rows
        // so that holder 1 exists. Row 1 is the 更多 block, with two grid entries.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View more = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("更多", ((TextView) more.findViewById(R.id.item_tv_title)).getText().toString());
        GridView grid = more.findViewById(R.id.item_tv_grid);
        assertEquals(2, grid.getAdapter().getCount());
        TextView nickname = mine.findView(R.id.tv_nickname);
        // While logged out, the user id line is hidden.
        assertEquals(View.GONE, mine.findView(R.id.tv_userid).getVisibility());

        // A guest login posts user_login_success: the profile comes from user/personal_center.
        UserSession.getInstance().refreshUserInfo(null);
        TextView userId = mine.findView(R.id.tv_userid);
        // Waits first for the id line to show and loading to end, and then for its text, before
        // the nickname is checked as 游客 plus the id.
        waitFor(() -> userId.getVisibility() == View.VISIBLE && !mine.presenter.isLoading());
        waitFor(() -> ("ID：" + UserSession.getInstance().getUserId()).equals(userId.getText().toString()));
        assertEquals("游客" + UserSession.getInstance().getUserId(), nickname.getText().toString());

        // Pull to refresh reloads, and the spinner stops when the answer is in.
        SwipeRefreshLayout refresh = mine.findView(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // onRefresh is called directly on the listener, which is read by reflection from
        // SwipeRefreshLayout's mListener field. Refreshing is true right after the call and false
        // once the reload is in, with the same two templates.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(2, mine.templateAdapter.getData().size());

        // A grid tap opens its jump_url (yyweather://jump?type=101) through Router.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The footer's links open the web page.
        page.findViewById(R.id.privacy_policy_text).performClick();
        // The privacy link starts WebViewActivity, with the link text passed as the title extra.
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("《隐私条款》", web.getStringExtra("title"));
    }

    /** The presenter's own code -2 for a success without data; an empty answer is passed on as a format error. */
    @Test
    public void presenterCodesMinus2ForNoDataAndPassesOnAnEmptyAnswer() throws Exception {
        // A one-element array lets the server's lambda return whatever body the test sets next.
        String[] body = {""};
        HttpServer fake = answering(() -> body[0]);
        // Points the presenter's requests at the local server by setting weatherBaseUrl directly.
        ApiConfig.getInstance().weatherBaseUrl = "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
        List<String> errors = new ArrayList<>();
        MinePresenter presenter = new MinePresenter();
        // Every callback is recorded as a string, so an unexpected showTemplates or showUserInfo
        // call would appear as "data" or "user" and break the expected list.
        presenter.attachView(new MineView() {
            public void showTemplates(TemplateData data) { errors.add("data"); }
            public void showError(int code, String msg) { errors.add(code + " " + msg); }
            public void showLoading() { }
            public void showUserInfo(UserPersonal userPersonal) { errors.add("user"); }
        });
        try {
            // Each waitFor waits for exactly one more entry, so the calls don't overlap. Code 1
            // without data gives -2 TAB为空. An empty body gives 0 with the format message, for
            // loadTemplates and loadUserInfo alike.
            body[0] = "{\"code\":1,\"msg\":\"ok\"}";
            presenter.loadTemplates();
            waitFor(() -> errors.size() == 1);
            body[0] = "";
            presenter.loadTemplates();
            waitFor(() -> errors.size() == 2);
            presenter.loadUserInfo();
            waitFor(() -> errors.size() == 3);
        } finally {
            // Stopping in finally frees the server's port even when a wait fails.
            fake.stop(0);
        }
        assertEquals(Arrays.asList("-2 TAB为空", "0 服务端返回数据格式不匹配,请重试", "0 服务端返回数据格式不匹配,请重试"), errors);
        assertFalse(presenter.isLoading());
    }

    @Test
    public void unknownTargetClosesContainerWithToast() {
        // "9" is not a target the container knows. The activity finishes during setup and shows
        // the 未识别的target_id！ toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragContainerActivity.class).putExtra("target_id", "9");
        Activity page = Robolectric.buildActivity(FragContainerActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("未识别的target_id！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
