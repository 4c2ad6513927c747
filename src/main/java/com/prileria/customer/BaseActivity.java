/*
 * Template for screens: onCreate sets the subclass's layout first, then stores this activity in
 * mActivity, and only then calls initData, so initData can already look up views and use
 * mActivity.
 */
package com.prileria.customer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class BaseActivity extends Activity {

    protected Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mActivity = this;
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initData();
}
