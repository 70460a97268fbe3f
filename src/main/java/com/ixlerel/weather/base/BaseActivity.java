package com.ixlerel.weather.base;

import android.content.Context;


/**
 * Base of the inner screens. The subclass sets its layout in onCreate; as soon as the content view
 * is set, initViews and then initData run, so onCreate can go on with what they prepared.
 */
public class BaseActivity extends TopBaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initData();
    }

    public void initViews() {
    }

    public void initData() {
    }

    public Context asContext() {
        return this;
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }
}
