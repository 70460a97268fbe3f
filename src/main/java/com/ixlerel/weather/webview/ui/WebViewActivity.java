package com.ixlerel.weather.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.Logger;
import app.webview.WebPageCallback;
import app.webview.client.JsBridge;
import app.webview.client.WebBackController;
import app.webview.client.WebChromeHandler;
import app.webview.client.WebPageClient;

import com.floodgate.prognosticate.variant.R;

/**
 * Shows one web page with a title bar and a load progress bar. WebPageClient and
 * WebChromeHandler report to it through WebPageCallback; links, full-screen video and the file
 * chooser are theirs. Also opened by route type 2 with the extras "url" and "title".
 */
public class WebViewActivity extends AppCompatActivity implements WebPageCallback {

    public WebView webView;
    public TextView titleView;
    public ProgressBar progressBar;
    public FrameLayout videoContainer;
    public WebChromeHandler chromeHandler;
    public JsBridge jsBridge;

    public static void loadUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_web_view);
        webView = findViewById(R.id.web_view);
        titleView = findViewById(R.id.web_title);
        progressBar = findViewById(R.id.web_progress);
        videoContainer = findViewById(R.id.web_video_container);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings settings = webView.getSettings();
        // JsBridge is called from page script.
        settings.setJavaScriptEnabled(true);
        chromeHandler = new WebChromeHandler(this);
        webView.setWebChromeClient(chromeHandler);
        webView.setWebViewClient(new WebPageClient(this));
        jsBridge = new JsBridge();
        jsBridge.setListener(new JsBridge.JsContentListener() {
            @Override
            public void setJsContent(String className, String msg) {
                Logger.log("WebViewActivity", "setJsContent-->" + className + ":" + msg);
            }
        });
        webView.addJavascriptInterface(jsBridge, "android");

        setTitle(getIntent().getStringExtra("title"));
        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker that WebChromeHandler opens for the page's file chooser.
        if (requestCode == WebChromeHandler.IMAGE_REQUEST) {
            chromeHandler.onMultiFileResult(data, resultCode);
        } else if (requestCode == WebChromeHandler.FILE_REQUEST) {
            chromeHandler.onSingleFileResult(data, resultCode);
        }
    }

    /**
     * Closes a full-screen video first; otherwise, when WebBackController allows it, goes back
     * in the page history and leaves at its start.
     */
    @Override
    public void onBackPressed() {
        if (chromeHandler.isCustomViewShowing()) {
            chromeHandler.onHideCustomView();
            return;
        }
        if (!WebBackController.getInstance().canGoBack()) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * The app has no image viewer, so page images get no click handler.
     */
    @Override
    public void addImageClickListener() {
    }

    @Override
    public void startProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void progressChanged(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void hindProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the video view that WebChromeHandler holds over the whole screen.
     */
    @Override
    public void showVideoFullView() {
        videoContainer.addView(chromeHandler.customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindVideoFullView() {
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void loadUrl(String url) {
        startProgress();
        webView.loadUrl(url);
    }
}
