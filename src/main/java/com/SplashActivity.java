/*
 * Opens the main screen at once and finishes itself, keeping a static flag that other code can
 * read through isShowing.
 */
package com;

import appli.tap.one.easyy.R;

import com.onetap.base.BaseVpnActivity;

/**
 * The launcher: opens the main screen and closes.
 */
public final class SplashActivity extends BaseVpnActivity {
    private static boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        // Set before the main screen opens and cleared only in onDestroy, so it stays true until
        // this finished screen is actually destroyed.
        showing = true;
        openActivity(MainActivity.class);
        finish();
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }
}
