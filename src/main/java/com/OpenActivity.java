/*
 * Shows the app-open ad on its own screen and leaves as soon as the ad flow settles. initView
 * shows the OPEN ad if it is loaded. Otherwise it asks for a load and quits at once if the load
 * cannot start. A later load message closes this screen and then shows the ad through the call
 * that takes no activity. A close message simply finishes the screen.
 */
package com;

import androidx.annotation.NonNull;

import appli.tap.one.easyy.R;

import com.onetap.base.BaseVpnActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import onetap.easy.AdPlace;
import onetap.easy.CorTaskSign;
import onetap.easy.MessageEvent;
import onetap.easy.OpenAdUnit;

public final class OpenActivity extends BaseVpnActivity {
    static {
        new InitHelper(null);
    }

    @Override
    public void handleTaskSign(@NonNull CorTaskSign corTaskSign) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_open;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        isAdScreen = true;
        AdPlace scene = AdPlace.OPEN;
        if (scene.isReady()) {
            ((OpenAdUnit) scene.getAdScene()).show(this);
        } else {
            if (!scene.tryLoad(false)) {
                finish();
                return;
            }
        }

        // Caps the wait: after 6000 ms onDelayedMessage finishes the screen even if no ad message
        // has arrived.
        sendDelayedMessage(6000L, R.id.msg_ad_open_wait_delay);
    }

    @Override
    public void onMessageEvent(@NonNull MessageEvent messageEvent) {
    }

    @Override
    public void onDelayedMessage(int messageId) {
        if (messageId == R.id.msg_ad_open_wait_delay) {
            finish();
        }
    }

    @Override
    public void onAdMessage(int id, @NonNull String sceneName) {
        if (id == R.id.msg_ad_open_closed) {
            finish();
            return;
        }
        if (id == R.id.msg_ad_open_loaded) {
            finish();
            ((OpenAdUnit) AdPlace.OPEN.getAdScene()).show();
            return;
        }
    }

    public static final class InitHelper {
        public InitHelper() {
        }

        public InitHelper(DefaultConstructorMarker marker) {
            this();
        }
    }
}
