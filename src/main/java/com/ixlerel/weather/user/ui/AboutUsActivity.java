/*
 * Shows an about screen with the app name and version, a title bar that goes back when clicked,
 * and two text links that each open a web page in WebViewActivity. The layout is set in onCreate,
 * and initData and initViews look up views by id, so they depend on that layout already being in
 * place.
 */
package com.ixlerel.weather.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.info.AppInfo;
import sdk.common.base.util.AppUtils;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.base.BaseActivity;
import com.ixlerel.weather.view.widget.CommentTitleView;
import com.ixlerel.weather.webview.ui.WebViewActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.about_appname)).setText(String.format("%s V%s", AppInfo.getInstance().getAppName(), AppUtils.getVersionName()));

    }

    @Override
    public void initViews() {
        ((CommentTitleView) findViewById(R.id.title_view)).setOnTitleClickListener(new CommentTitleView.OnTitleClickListener() {
            @Override
            public void onTitleClick(View view) {
                // Runs the listener's base handling first, then leaves the screen through normal
                // back navigation.
                super.onTitleClick(view);
                onBackPressed();
            }
        });
        findViewById(R.id.about_agreement_text).setOnClickListener(this);
        findViewById(R.id.about_policy_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // Both links share this handler and are told apart by view id, and each opens its page with
      // its own title; clicks from any other id do nothing.
      switch(v.getId()){
          case R.id.about_agreement_text:
              WebViewActivity.loadUrl(asContext(), "https://portal.example/tqmy_yhxy.html", "《服务协议》");
              break;
          case R.id.about_policy_text:
              WebViewActivity.loadUrl(asContext(), "https://portal.example/tqmy_ysxy.html", "《隐私政策》");
          break;
      }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

}
