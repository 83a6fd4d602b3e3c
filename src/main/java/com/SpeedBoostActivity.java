/*
 * Shows its own static layout with a back icon that closes the screen; once the view is set up, no
 * data is loaded.
 */
package com;

import appli.tap.one.easyy.R;

import com.onetap.base.BaseVpnActivity;

public final class SpeedBoostActivity extends BaseVpnActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_speed_boost;
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    @Override
    public void initData() {
    }
}
