/*
 * Handles browser chrome events for a WebView and relays them to a WebPageCallback: load progress,
 * page titles, file choosing and full-screen video. When the callback is an Activity, it also
 * serves as the context for inflating the video loading view, starting the image chooser and
 * switching screen orientation. Those paths therefore need an Activity callback. Full-screen video
 * state lives in customView and customViewCallback between onShowCustomView and onHideCustomView.
 * A file request stores the WebView's ValueCallback, and onMultiFileResult delivers the picked
 * result to it once and then clears it.
 */
package app.webview.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.WebPageCallback;

import com.floodgate.prognosticate.variant.R;

public class WebChromeHandler extends WebChromeClient {

    public Activity activity;
    public View customView;
    public CustomViewCallback customViewCallback;
    public WebPageCallback callback;
    public View videoLoadingView;
    public String title = "";

    public WebChromeHandler(WebPageCallback callback) {
        this.callback = callback;
        // Any other callback leaves activity null, and the chooser, video loading view and
        // orientation calls all depend on it.
        if (callback instanceof Activity) {
            activity = (Activity) callback;
        }
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * Request codes passed to startActivityForResult; only IMAGE_REQUEST is used in this class.
     */
    public static int FILE_REQUEST = 1;
    public static int IMAGE_REQUEST = 2;

    /**
     * 单个文件的选择结果
     */
    public void onSingleFileResult(Intent intent, int resultCode) {
        if (uploadMessage == null) return;
        // A cancelled pick or a missing intent delivers null, which still answers the pending
        // callback.
        Uri result = intent == null || resultCode != Activity.RESULT_OK
                ? null
                : intent.getData();
        uploadMessage.onReceiveValue(result);
        // Clearing makes the callback one-shot; a later result hits the early return and is
        // ignored.
        uploadMessage = null;
    }

    /**
     * 文件数组形式的选择结果
     */
    public void onMultiFileResult(Intent intent, int resultCode) {
        if (uploadMessageLollipop == null) return;
        Uri result = intent == null || resultCode != Activity.RESULT_OK
                ? null
                : intent.getData();

        if (result != null) {
            uploadMessageLollipop.onReceiveValue(new Uri[]{result});
        } else {
            // An empty array, rather than null, reports that nothing was chosen.
            uploadMessageLollipop.onReceiveValue(new Uri[]{});
        }
        uploadMessageLollipop = null;
    }

    public final void chooseImage(ValueCallback<Uri[]> filePathCallback) {
        // Kept so the chooser result can be delivered later through onMultiFileResult.
        uploadMessageLollipop = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
        activity.startActivityForResult(chooserIntent, IMAGE_REQUEST);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on first request and reused after that.
        if (videoLoadingView == null) {
            videoLoadingView = LayoutInflater.from(activity)
                    .inflate(R.layout.video_loading_progress, null);
        }

        return videoLoadingView;
    }

    @Override
    public void onHideCustomView() {
        // With no video showing there is nothing to hide, so repeated calls do nothing.
        if (customView == null) return;

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView.setVisibility(View.GONE);
        customView = null;
        callback.hindVideoFullView();
        // The WebView is told the custom view is gone before the host shows the page again.
        customViewCallback.onCustomViewHidden();
        callback.showWebView();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.progressChanged(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        chooseImage(filePathCallback);
        // Returning true claims the request, so the stored callback must eventually receive a
        // value.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String receivedTitle) {
        super.onReceivedTitle(view, receivedTitle);
        if (receivedTitle != null) {
            if (!view.getUrl().contains(receivedTitle)) {
                callback.setTitle(receivedTitle);
                title = receivedTitle;
            }
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.callback.hindWebView();
        // A second show while video is active is refused by reporting it hidden straight away.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        this.callback.showVideoFullView();
    }
}
