package com.ixlerel.weather.base;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the inner screens. The subclass sets its layout in onCreate; as soon as the content view
 * is set, initViews and then initData run, so onCreate can go on with what they prepared.
 */
public class BaseActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;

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

    public void complete() {
    }

    public Context asContext() {
        return this;
    }

    public void showProgressDialog(String msg) {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }
}
