package org.telegram.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Template for the wallet screens: the layout is set, then the views are looked up, the data is
 * filled in and the events are bound, in that order.
 */
public abstract class BaseActivity extends Activity {

    protected Context mContext;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        initView();
        initData(savedInstanceState);
        initEvent();
    }

    protected void initView() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initEvent() {
    }
}
