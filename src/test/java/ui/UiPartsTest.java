/*
 * Tests UI helpers under Robolectric: ToastUtil showing either a system toast or, with
 * RuntimeConfig.enabled, an overlay view in the window manager; the privacy, common and tip
 * dialogs and their callbacks; ImageLoader loading through Glide from a loopback server that
 * serves the launcher icon; and Glide's disk cache settings. The test class itself is the tip
 * dialog's listener, and every callback appends to calls so order can be asserted. setUp clears
 * the ToastManager singleton and builds a fresh activity; tearDown resets the static RuntimeConfig
 * flag, tears Glide down and stops any server a test started.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.weather.core.image.ImageLoader;
import app.weather.core.util.ToastUtil;
import app.weather.core.widget.dialog.CommonDialog;
import app.weather.core.widget.dialog.TipDialogBuilder;
import app.weather.privacy.PrivacyDialog;
import base.weather.app.util.RuntimeConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.floodgate.prognosticate.variant.R;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ui.toast.CompatToast;
import ui.toast.ToastManager;

@RunWith(RobolectricTestRunner.class)
public class UiPartsTest implements TipDialogBuilder.OnButtonClickListener {
    private Activity activity;
    /**
     * Set only by serveIcon, so tearDown stops it only when a test created it.
     */
    private HttpServer server;
    /**
     * Callback names in the order they fire, shared by the listener methods and the dismiss
     * listener.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared so an overlay toast left by a previous test is not replaced or hidden by this
        // one.
        ToastManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset here to keep later tests on the system-toast path.
        RuntimeConfig.enabled = false;
        // Releases the Glide singleton so the next test builds it again against its own activity.
        Glide.tearDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Overlay toasts in the window manager (the activity's own window left out). */
    private static List<String> overlays() {
        List<String> toasts = new ArrayList<>();
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Only TextView roots count; the activity's decor view is not a TextView and is left out.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView) {
                toasts.add(text(v));
            }
        }
        return toasts;
    }

    public void onConfirm() {
        calls.add("confirm");
    }

    public void onCancel() {
        calls.add("cancel");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastShowsItsTextThroughASystemToast() {
        ToastUtil.show("再按一次离开");
        // Without the runtime flag, text goes through a CompatToast and nothing is added to the
        // window manager.
        assertTrue(ShadowToast.getLatestToast() instanceof CompatToast);
        assertEquals("再按一次离开", text(ShadowToast.getLatestToast().getView()));
        assertEquals(List.of(), overlays());
    }

    @Test
    public void overlayToastReplacesThePreviousOneAndHidesAfterItsTime() {
        // Turning the flag on routes ToastUtil to overlay views instead of system toasts.
        RuntimeConfig.enabled = true;
        ToastUtil.show("一");
        ToastUtil.show("二");
        // Only the second text remains, so showing a toast removes the one before it, and no
        // system toast is shown.
        assertEquals(List.of("二"), overlays());
        assertEquals(0, ShadowToast.shownToastCount());
        // Running the looper for DURATION milliseconds is expected to remove the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ToastUtil.DURATION));
        assertEquals(List.of(), overlays());
    }

    @Test
    public void privacyDialogShowsTermsAndCallsItsListener() {
        // The dialog's listener forwards to this test's own methods so both paths land in calls.
        PrivacyDialog dialog = PrivacyDialog.create(activity).setListener(new PrivacyDialog.PrivacyDialogListener() {
            public void onConfirm() {
                UiPartsTest.this.onConfirm();
            }

            public void onCancel() {
                UiPartsTest.this.onCancel();
            }
        });
        dialog.show();
        TextView terms = dialog.findViewById(R.id.dialog_provacy_text);
        Spanned text = (Spanned) terms.getText();
        assertTrue(text.toString().startsWith("你可阅读《服务协议》《隐私政策》"));
        // The second clickable span is expected to open the privacy-policy page, passed as the
        // title extra of the started activity.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(terms);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("《隐私政策》", page.getStringExtra("title"));

        // Cancel dismisses the dialog; it is then shown again for the confirm path, so calls ends
        // as cancel then confirm.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel", "confirm"), calls);
    }

    @Test
    public void commonDialogShowsItsMessageAndItsButtonCloses() {
        Dialog dialog = CommonDialog.create(activity).setContent("非法设备", "检测到模拟器", "确定")
                .cancelable(false).canceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> calls.add("dismissed"));
        dialog.show();
        // The dialog's layout is the first child of the content frame: title, message, then the
        // button at index 2.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("非法设备", text(content.getChildAt(0)));
        assertEquals("检测到模拟器", text(content.getChildAt(1)));
        // Width is expected at 85% of the screen, within one pixel; for a 480-pixel screen that is
        // 408.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 0.85, dialog.getWindow().getAttributes().width, 1);
        // The dialog is not cancelable, so back must not dismiss it; the single dismissed entry
        // comes from the button.
        dialog.onBackPressed();
        content.getChildAt(2).performClick();
        // Runs posted messages so the dismiss listener fires before the assertion.
        idle();
        assertEquals(List.of("dismissed"), calls);
    }

    @Test
    public void tipDialogButtonsCallBack() {
        AlertDialog dialog = TipDialogBuilder.create(activity).setTitle("账户初始失败").setMessage("错误信息")
                .setPositiveText("重试登录").setNegativeText("退出APP").setCancelable(false).setCallback(this).show();
        assertEquals("账户初始失败", shadowOf(dialog).getTitle().toString());
        assertEquals("错误信息", shadowOf(dialog).getMessage().toString());
        assertEquals("重试登录", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button must both close the dialog and call onConfirm.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm"), calls);
        // A second dialog with only a negative button must call onCancel, appended after the
        // earlier confirm.
        TipDialogBuilder.create(activity).setNegativeText("退出APP").setCallback(this).show()
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("confirm", "cancel"), calls);
    }

    /** A loopback server with the launcher icon at /icon.png and 404 for anything else. */
    private String serveIcon() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            // -1 tells HttpServer to send no body, so a 404 carries no content.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            exchange.getResponseBody().write(found ? png : new byte[0]);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Up to 1000 rounds of 10 ms sleep plus 10 ms of looper time, about 10 seconds; the last check
     * fails as an assertion, not a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private ImageView imageView() {
        ImageView view = new ImageView(activity);
        // A fixed 96×96 size gives Glide a target size to load into.
        view.setLayoutParams(new ViewGroup.LayoutParams(96, 96));
        return view;
    }

    private static int resOf(Drawable d) {
        // Gives 0 for no drawable; a drawable from a resource reports that resource id, and the
        // test treats -1 as one not made from a resource, such as a loaded bitmap.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void imagesLoadThroughGlideWithPlaceholderAndErrorImages() throws Exception {
        String base = serveIcon();
        ImageView icon = imageView();
        ImageView avatar = imageView();
        ImageView missing = imageView();
        ImageLoader.getInstance().loadImage(activity, icon, base + "/icon.png", R.drawable.loading_frame_1, R.drawable.ic_net_error);
        ImageLoader.getInstance().load(avatar, base + "/icon.png");
        ImageLoader.getInstance().loadImage(activity, missing, base + "/none.png", R.drawable.loading_frame_1, R.drawable.ic_net_error);
        // The placeholder is set at once, before the download finishes.
        assertEquals(R.drawable.loading_frame_1, resOf(icon.getDrawable()));
        // Success means a BitmapDrawable not made from a resource, so neither the placeholder nor
        // the error image.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && resOf(icon.getDrawable()) == -1);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // A 404 is expected to leave the error drawable in place.
        waitFor(() -> resOf(missing.getDrawable()) == R.drawable.ic_net_error);
    }

    @Test
    public void glideReadsGlideCacheFromTheManifest() throws Exception {
        // Reads private Glide fields engine, then diskCacheProvider, then factory, so these names
        // must match the Glide version in use.
        Object factory = field(field(field(Glide.get(activity), "engine"), "diskCacheProvider"), "factory");
        assertTrue(factory instanceof InternalCacheDiskCacheFactory);
        // The test expects a 100,000,000-byte internal disk cache as configured through the
        // manifest.
        assertEquals(100_000_000L, field(factory, "diskCacheSize"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Searches the class and then its superclasses, returning the first declared field with
        // that name, opened with setAccessible so private fields can be read.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
            }
        }
    }
}
