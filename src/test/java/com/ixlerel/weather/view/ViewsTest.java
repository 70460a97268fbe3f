/*
 * Robolectric checks of the app's custom views, each built inside a plain AppCompatActivity that
 * JUnit creates anew for every test. The main looper is advanced by hand through idle, so posted
 * and delayed work such as clicks, text switches and weather animations runs only when a test asks
 * for it. touch and tap send raw MotionEvents through dispatchTouchEvent. The tests cover the
 * loading overlay from BaseFragment, the config-driven tab bar, a timed text switcher, a wrapping
 * radio group, styled text views, a grid, the weather background, a pager and the title bar.
 */
package com.ixlerel.weather.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import app.weather.main.base.BaseFragment;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.index.view.*;
import com.ixlerel.weather.splash.bean.PageBean;
import com.ixlerel.weather.user.ui.AboutUsActivity;
import com.ixlerel.weather.util.ScreenUtils;
import com.ixlerel.weather.view.layout.DataLoadingView;
import com.ixlerel.weather.view.layout.NoScrollViewPager;
import com.ixlerel.weather.view.widget.*;
import com.ixlerel.weather.weatherbg.WeatherBg;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Tab-bar listener calls, in order.
     */
    private final List<String> events = new ArrayList<>();

    /** A page as the app's pages are: its layout under BaseFragment's DataLoadingView. */
    public static class Page extends BaseFragment<Object> {
        /**
         * Counts reloadData calls, which the loading view's retry triggers.
         */
        int reloads;

        @Override
        public int getLayoutId() {
            return R.layout.view_city_add_footer;
        }

        @Override
        public void reloadData() {
            reloads++;
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends one event at (x, 1) with equal down and event times, and returns whether the view
     * consumed it.
     */
    private static boolean touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1, 0));
    }

    /**
     * Down and up at the same spot make a click; idle(0) then runs the click the view posts.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        idle(0);
    }

    @Test
    public void loadingViewShowsLoadingThenErrorWithRetryThenContent() {
        Page page = new Page();
        // commitNow creates the page's views at once, so loadingView is already set for the
        // asserts below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        DataLoadingView loading = page.loadingView;
        page.showLoadingView();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("加载中,请稍后...", loading.getmLoadingText().getText().toString());
        assertTrue(((AnimationDrawable) loading.iconView.getDrawable()).isRunning());
        // While loading, a tap does not reload.
        tap(loading);
        assertEquals(0, page.reloads);

        page.showError("网络错误");
        assertEquals("网络错误", loading.getmLoadingText().getText().toString());
        assertEquals(R.drawable.ic_net_error, shadowOf(loading.iconView.getDrawable()).getCreatedFromResId());
        // In the error state a tap calls reloadData once and puts the view back to its loading
        // text.
        tap(loading);
        assertEquals(1, page.reloads);
        assertEquals("加载中,请稍后...", loading.getmLoadingText().getText().toString());
        page.showContentView();
        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * Builds a tab bean whose text and icon derive from the target id; target "2" gives text
     * "tab2" and icon "tab2.png".
     */
    private static PageBean tab(String type, String target, String openUrl) {
        PageBean bean = new PageBean();
        bean.setType(type);
        bean.setTarget_id(target);
        bean.setText("tab" + target);
        bean.setIcon("tab" + target + ".png");
        bean.setOpen_url(openUrl);
        return bean;
    }

    @Test
    public void tabBarBindsTabsByTypeAndReportsSelectionReselectAndLinks() {
        MainTabItem bar = new MainTabItem(activity, null);
        // With double refresh on, a second click on the selected tab arrives as onTabReselected.
        bar.setDoubleRefresh(true);
        bar.setOnTabChangeListene(new MainTabItem.OnTabChangeListener() {
            public void onTabSelected(int index) {
                events.add("selected " + index);
            }

            public void onTabClicked(View view) {
                events.add("link " + ((PageBean) view.getTag()).getOpen_url());
            }

            public void onTabReselected(int index) {
                events.add("again " + index);
            }
        });
        bar.bindTabs(List.of(tab("0", "1", null), tab("0", "3", null), tab("2", "2", null),
                tab("1", "7", "yyweather://jump?type=101"), tab("0", "6", null)), 0);
        ViewGroup row = bar.findViewById(R.id.view_tab_layout);
        // Five beans make four views: the second carries the type-2 bean's title and a 35dp-wide
        // icon, and the third is a group with a single child, the type-1 link tab.
        assertEquals(4, row.getChildCount());
        MainTabView second = (MainTabView) row.getChildAt(1);
        assertEquals("tab2", second.titleView.getText().toString());
        assertEquals(ScreenUtils.dip2px(35f), second.iconView.getLayoutParams().width);
        assertEquals(1, ((ViewGroup) row.getChildAt(2)).getChildCount());

        // Two clicks on the second tab select it and then reselect it, the link tab reports its
        // open_url, and selectTab(3, true) is reported like a click.
        second.performClick();
        second.performClick();
        row.getChildAt(2).performClick();
        bar.selectTab(3, true);
        assertEquals(List.of("selected 0", "selected 1", "again 1", "link yyweather://jump?type=101", "selected 3"), events);
        assertFalse(second.titleView.isSelected());
        assertTrue(bar.tabViews.get(3).titleView.isSelected());

        events.clear();
        // Rebinding with the link tab as the initial index reports nothing.
        bar.bindTabs(List.of(tab("0", "1", null), tab("1", "7", "yyweather://jump?type=101")), 1);
        assertEquals(List.of(), events);
        row.getChildAt(0).performClick(); // the old selection (3) is gone with its tab
        assertEquals(List.of("selected 0"), events);

        // A type-1 tab without an icon adds no view; the link tab after it is still not auto-selected,
        // and a click reaches the tab clicked.
        PageBean noIcon = tab("1", "8", null);
        noIcon.setIcon(null);
        bar.bindTabs(List.of(noIcon, tab("0", "9", "yyweather://jump?type=101"), tab("0", "6", null)), 0);
        row.getChildAt(1).performClick();
        // The first entry is from the earlier click; binding added none, and the click on the
        // second view reports index 1.
        assertEquals(List.of("selected 0", "selected 1"), events);
        assertTrue(bar.tabViews.get(1).titleView.isSelected());
    }

    @Test
    public void autoTextSwitchesItsTextsOnItsTimer() {
        // setAutoDurtion sets the delay between switches; posting switchRunnable on the shared
        // handler starts the cycle, and idle(0) runs the first switch.
        AutoTextView auto = new AutoTextView(activity, null);
        auto.setData(List.of("北京", "上海"));
        auto.setAutoDurtion(3000);
        AutoTextView.handler.post(auto.switchRunnable);
        idle(0);
        assertEquals("北京", auto.getKey());
        idle(3000);
        assertEquals("上海", auto.getKey());
        // After an empty array, the next tick shows the first text again.
        auto.setData(new String[0]);
        idle(3000);
        assertEquals("北京", auto.getKey());
        // The handler is static, so the runnable is removed; otherwise it would keep firing into
        // later tests.
        AutoTextView.handler.removeCallbacks(auto.switchRunnable);
    }

    @Test
    public void radioGroupWrapsChildrenThatDoNotFit() {
        LineWrapRadioGroup group = new LineWrapRadioGroup(activity, null);
        group.setPadding(10, 5, 10, 0);
        for (int i = 0; i < 3; i++) {
            // Each child takes 130 px plus a 10 px right margin, 140 in all, inside 300 px less 10
            // px padding on each side.
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(130, 40);
            lp.rightMargin = 10;
            group.addView(new RadioButton(activity), lp);
        }
        group.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, 300, group.getMeasuredHeight());
        // Child 1 starts at 10 + 140 = 150 on the first line, below top padding 5. Child 2 would
        // start at 290 and end past the 290 px limit, so it wraps to left 10 and top 5 + 40 = 45.
        // totalHeight 85 is 45 plus one more 40 px line.
        assertEquals(150, group.getChildAt(1).getLeft());
        assertEquals(5, group.getChildAt(1).getTop());
        assertEquals(10, group.getChildAt(2).getLeft());
        assertEquals(45, group.getChildAt(2).getTop());
        assertEquals(85, group.totalHeight);
        group.removeViewAt(2); // one line left: no collapsed height from the earlier pass
        group.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With one line the height is top padding 5 plus 40.
        assertEquals(45, group.getMeasuredHeight());
    }

    @Test
    public void widgetsFollowTheirAttributesAndRules() {
        FrameLayout weather = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_yy_weather, weather, true);
        BoldMediumTextView bold = weather.findViewById(R.id.weahter_temperature);
        // Drawing applies the stroke: the view from the layout comes out at 1.2 with fill and
        // stroke, while one built without attributes has 0.6.
        bold.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(1.2f, bold.getPaint().getStrokeWidth(), 0.001f);
        assertEquals(Paint.Style.FILL_AND_STROKE, bold.getPaint().getStyle());
        assertEquals(0.6f, new BoldMediumTextView(activity, null).strokeWidth, 0.001f);

        ShapeTextView plain = new ShapeTextView(activity);
        // Without attributes the background is a GradientDrawable in the default colour, and a
        // background attribute replaces that colour.
        assertEquals(Color.parseColor("#28A9FF"), ((GradientDrawable) plain.getBackground()).getColor().getDefaultColor());
        ShapeTextView red = new ShapeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#FF0000").build());
        assertEquals(Color.RED, ((GradientDrawable) red.getBackground()).getColor().getDefaultColor());

        YYGridView grid = new YYGridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, Collections.nCopies(7, "")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(activity);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return cell;
            }
        });
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Seven 50 px cells in three columns make three rows, and the grid measures the full 150
        // px of them.
        assertEquals(150, grid.getMeasuredHeight());

    }

    @Test
    public void weatherViewShowsEachNewSceneEvenWithinItsStartDelay() {
        YYWeatherView view = new YYWeatherView(activity, null);
        activity.setContentView(view);
        WeatherBg bg = view.findViewById(R.id.weather_view);
        // Each call's last argument picks the scene, and the shown type follows the latest call
        // even while earlier starts are pending: "4" gives cloudy at once and "10" gives
        // lightRainy.
        view.setWeatherInfo("1", "晴", "北风", "1级", "30", "0");
        view.setWeatherInfo("1", "多云", "北风", "1级", "30", "4");
        assertEquals("cloudy", bg.getWeatherType());
        view.setWeatherInfo("1", "小雨", "北风", "1级", "30", "10");
        idle(500); // the delayed sun and cloud starts find their animators stopped
        assertEquals("lightRainy", bg.getWeatherType());
    }

    @Test
    public void pagerIgnoresSwipes() {
        NoScrollViewPager pager = new NoScrollViewPager(activity);
        // Three pages with no real page views; the count alone lets setCurrentItem reach page 2.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                return container;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        activity.setContentView(pager);
        idle(0);
        // The pager does not take the down event, and the move and up that follow leave it on page
        // 0.
        assertFalse(touch(pager, MotionEvent.ACTION_DOWN, 400));
        touch(pager, MotionEvent.ACTION_MOVE, 20);
        touch(pager, MotionEvent.ACTION_UP, 10);
        assertEquals(0, pager.getCurrentItem());
        // Paging from code still works.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void titleBarShowsItsTitleAndItsArrowGoesBack() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Tapping the back arrow finishes the hosting activity.
        CommentTitleView title = about.findViewById(R.id.title_view);
        assertEquals("关于我们", title.titleView.getText().toString());
        title.backView.performClick();
        assertTrue(about.isFinishing());
    }
}
