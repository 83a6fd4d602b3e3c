/*
 * Shows the privacy page or the terms page in a WebView, chosen by the PROTOCOL_TYPE extra. Two
 * text tabs switch between the pages, and a back button closes the screen. Both tab handlers
 * reload the same WebView, so only one page is shown at a time.
 */
package com;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import appli.tap.one.easyy.R;

import com.onetap.base.BaseVpnActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import onetap.easy.CorTaskSign;
import onetap.easy.MessageEvent;

public final class ProtocolActivity extends BaseVpnActivity {
    static {
        new InitHelper(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // Type 1 opens the terms page. 0, which is the default, and any other value open the
        // privacy page.
        int type = getIntent().getIntExtra("PROTOCOL_TYPE", 0);
        ((WebView) findViewById(R.id.web_protocol)).loadUrl(type == 1 ? "https://app.example/terms" : "https://app.example/privacy");
        ((AppCompatImageView) findViewById(R.id.iv_bacK)).setOnClickListener(view -> onBackClick(this, view));
        ((TextView) findViewById(R.id.tv_pp)).setOnClickListener(view -> onPrivacyClick(this, view));
        ((TextView) findViewById(R.id.tv_tc)).setOnClickListener(view -> onTermsClick(this, view));
    }

    @Override
    public void onMessageEvent(@NonNull MessageEvent messageEvent) {
    }

    @Override
    public void onAdMessage(int id, @NonNull String sceneName) {
    }

    @Override
    public void handleTaskSign(@NonNull CorTaskSign corTaskSign) {
    }

    /**
     * These static handlers take the activity as an argument, so the lambdas in initView only
     * forward to them.
     */
    public static final void onBackClick(ProtocolActivity activity, View view) {
        activity.finish();
    }

    /**
     * The reload replaces whatever page is in the WebView, including one the user navigated to
     * from the current page.
     */
    public static final void onPrivacyClick(ProtocolActivity activity, View view) {
        ((WebView) activity.findViewById(R.id.web_protocol)).loadUrl("https://app.example/privacy");
    }

    public static final void onTermsClick(ProtocolActivity activity, View view) {
        ((WebView) activity.findViewById(R.id.web_protocol)).loadUrl("https://app.example/terms");
    }

    public static final class InitHelper {
        public InitHelper() {
        }

        public InitHelper(DefaultConstructorMarker marker) {
            this();
        }
    }
}
