/*
 * Base class of the app's screens. onCreate fetches the app singleton, sets the layout from
 * getLayoutId, registers the screen with the app, and then calls initView and initData in that
 * order. The app calls the overridable hooks (onMessageEvent, onAdMessage, onServiceReady,
 * handleTaskSign) on the screens it has registered. onDestroy unregisters the screen and drops any
 * queued delayed messages.
 */
package com.onetap.base;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.OneTapApp;

import onetap.easy.CorTaskSign;
import onetap.easy.MessageEvent;

/**
 * Base of the app's screens: sets the layout, registers the screen for the app's messages and
 * runs delayed messages while the screen lives.
 */
public abstract class BaseVpnActivity extends Activity {
    protected OneTapApp app;
    public boolean isAdScreen;
    /**
     * Routes each message's what to onDelayedMessage; returning true marks the message handled.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper(), msg -> {
        onDelayedMessage(msg.what);
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = OneTapApp.getInstance();
        // The layout is set before initView, so subclasses can find their views there.
        setContentView(getLayoutId());
        // Registered before initView runs, so messages sent during initView already reach this
        // screen.
        app.registerScreen(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        app.unregisterScreen(this);
        // Without this, a delayed message could call onDelayedMessage on a destroyed screen.
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public OneTapApp getImContext() {
        return app;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public boolean isEventBusEnabled() {
        return false;
    }

    public void onMessageEvent(MessageEvent messageEvent) {
    }

    public void onAdMessage(int id, String sceneName) {
    }

    public void onDelayedMessage(int messageId) {
    }

    public void handleTaskSign(CorTaskSign corTaskSign) {
    }

    /**
     * Runs on the screen once the VPN service is bound.
     */
    public void onServiceReady() {
    }

    /**
     * True when the system's VPN permission is already granted, so no prompt is needed.
     */
    public boolean shouldSkipPrompt() {
        // VpnService.prepare returns null once the user has granted the permission, and otherwise
        // returns the intent that asks for it.
        return VpnService.prepare(this) == null;
    }

    public void sendDelayedMessage(long delayMillis, int what) {
        // The id is the message's what, so the same id can be queued more than once;
        // removeDelayedMessage drops every queued message with that id.
        delayHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeDelayedMessage(int what) {
        delayHandler.removeMessages(what);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
