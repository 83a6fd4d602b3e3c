/*
 * Shows a result screen after the tunnel connects or disconnects and drives reward ad offers
 * around it. The WITH_STATE extra picks the case: 0 means connected and 1 means disconnected.
 * initView shows an interstitial when WITH_IN is set and otherwise goes straight to
 * checkRewardTime, then fills the server row and the panels for that state. Ad outcomes arrive in
 * onAdMessage, which shows or hides the close, add-time and watch buttons. startCountdown ticks
 * each second, and updateRemaining shows the reward ad and leaves when the tick reaches the
 * configured extra seconds.
 */
package com;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import appli.tap.one.easyy.R;

import com.google.android.material.button.MaterialButton;
import com.onetap.base.BaseVpnActivity;
import com.onetap.bean.VpnServerBean;

import java.text.DecimalFormat;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.jvm.internal.DefaultConstructorMarker;
import onetap.easy.AdPlace;
import onetap.easy.CorTaskSign;
import onetap.easy.CountryFlags;
import onetap.easy.MessageEvent;
import onetap.easy.SceneCallback;
import onetap.easy.SharedPrefs;
import onetap.easy.TimeUtils;

public final class LinkActivity extends BaseVpnActivity implements SceneCallback<String> {
    /**
     * Copied from WITH_IN. When it is true, a REWARD_TIME load message shows the close button but
     * does not start the countdown by itself.
     */
    public boolean withInFlag;
    /**
     * Set by the countdown's onSubscribe. It stays null if startCountdown never ran, which
     * onDestroy checks.
     */
    private Disposable countdownDisposable;

    static {
        // Loading the class builds an InitHelper that is not kept anywhere.
        new InitHelper(null);
    }

    public final void checkRewardTime() {
        // Counts down when the caller asked for it through WITH_REWARD_IN or when the REWARD_TIME
        // ad is already loaded. Otherwise the reward scene is disabled and only the add-time
        // button is shown, while the description and close button stay hidden until an ad message
        // brings them back.
        if (getIntent().getBooleanExtra("WITH_REWARD_IN",false)||AdPlace.REWARD_TIME.isReady()) {
            startCountdown();
            return;
        }
        AdPlace.REWARD_TIME.getAdScene().setEnabled(false);
        ((MaterialButton) findViewById(R.id.tv_add_time)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_desc)).setVisibility(View.GONE);
        ((MaterialButton) findViewById(R.id.tv_close)).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    public void initView() {
        // WITH_STATE defaults to 0, so a launch without extras is handled as the connected case.
        int state = getIntent().getIntExtra("WITH_STATE", 0);
        boolean isIn = getIntent().getBooleanExtra("WITH_IN", false);
        withInFlag = isIn;

        // For a state other than 0 or 1, no interstitial is shown here and both panel branches
        // below are skipped, so those views keep their layout defaults.
        if (isIn) {
            if (state == 0) {
                AdPlace.CONNECTED.show();
            } else if (state == 1) {
                AdPlace.DISCONNECTED.show();
            }
        } else {
            checkRewardTime();
        }

        VpnServerBean vpnBean = app.getVpnManager().getCurrentVpnBean();
        // With no current server there is nothing to show, so the screen closes before any view is
        // filled.
        if (vpnBean == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_server_name)).setText(maskServerAddress(vpnBean.getServer()));
        ((AppCompatImageView) findViewById(R.id.iv_country))
                .setImageResource(CountryFlags.getFlagRes(vpnBean.getCountryCode()));

        if (state == 0) {
            ((TextView) findViewById(R.id.tv_title)).setText("Link Success");
            ((LinearLayout) findViewById(R.id.layout_last_time)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_duration_time)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layout_upload)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layout_download)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layout_c)).setVisibility(View.VISIBLE);
            ((MaterialButton) findViewById(R.id.tv_get)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_last_time)).setText(OneTapApp.getInstance().getVpnManager().getCurrentVpnBean().connectMinutes() + " minutes");
            ((MaterialButton) findViewById(R.id.tv_close)).setOnClickListener(view -> onRewardCloseClick(this, view));
            // The watch button appears once REWARD_TIME_DO is loaded: at once if it already is.
            if (AdPlace.REWARD_TIME_DO.isReady()) onAdMessage(R.id.msg_ad_unlock_loaded, AdPlace.REWARD_TIME_DO.getSceneName());
            else AdPlace.REWARD_TIME_DO.tryLoad(false);
        } else if (state == 1) {
            ((TextView) findViewById(R.id.tv_title)).setText("Service disconnected");
            ((LinearLayout) findViewById(R.id.layout_last_time)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layout_duration_time)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_upload)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_download)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_c)).setVisibility(View.GONE);
            ((MaterialButton) findViewById(R.id.tv_get)).setVisibility(View.VISIBLE);

            long now = System.currentTimeMillis();
            // CONNECTED_TIME falls back to the current time, so a missing value gives a duration
            // of about zero.
            long start = ((Number) SharedPrefs.get("CONNECTED_TIME", System.currentTimeMillis())).longValue();
            long durationMs = now - start;

            ((TextView) findViewById(R.id.tv_duration_time)).setText(TimeUtils.formatDuration(durationMs));
            ((TextView) findViewById(R.id.tv_download)).setText(formatBytes(OneTapApp.getInstance().getDownloadBytes()));
            ((TextView) findViewById(R.id.tv_upload)).setText(formatBytes(OneTapApp.getInstance().getUploadBytes()));

            ((MaterialButton) findViewById(R.id.tv_get)).setOnClickListener(view -> onConnectedCloseClick(this, view));
            ((TextView) findViewById(R.id.tv_desc)).setVisibility(View.GONE);
        }

        ((AppCompatImageView) findViewById(R.id.iv_back)).setOnClickListener(view -> onBackClick(this, view));
    }

    @Override
    public void onMessageEvent(@NonNull MessageEvent messageEvent) {
    }

    @Override
    public void onAdMessage(int id, @NonNull String name) {
        // Only a closed CONNECTED interstitial leads into the reward check. A closed DISCONNECTED
        // interstitial leaves the screen unchanged.
        if (id == R.id.msg_ad_interstitial_closed) {
            if (Objects.equals(name, AdPlace.CONNECTED.getSceneName())) {
                checkRewardTime();
            }
        } else if (id == R.id.msg_ad_in_reward_reward) {
            // Remaining time is the stored expiry minus now. The result replaces the
            // connectMinutes text that initView put in the same label.
            long remainMillis = app.getSharedPrefManager().connectExpireTime() - System.currentTimeMillis();
            ((TextView) findViewById(R.id.tv_last_time)).setText(TimeUtils.formatMinutes(remainMillis) + " min");
        } else if (id == R.id.msg_ad_unlock_close) {
            finish();
        } else if (id == R.id.msg_ad_in_reward_loaded) {
            // The REWARD_TIME load shows the close button. The countdown starts here only when no
            // interstitial was shown; the interstitial path reaches it through checkRewardTime
            // instead.
            if (Objects.equals(AdPlace.REWARD_TIME.getSceneName(), name)) {
                ((MaterialButton) findViewById(R.id.tv_close)).setVisibility(View.VISIBLE);
                if (!withInFlag) startCountdown();
            }
        } else if (id == R.id.msg_ad_interstitial_all_failed) {
            // When every REWARD_TIME source fails, the offer is withdrawn and only the close
            // button stays, so the user can still leave.
            if (Objects.equals(AdPlace.REWARD_TIME.getSceneName(), name)) {
                ((TextView) findViewById(R.id.tv_desc)).setVisibility(View.GONE);
                ((MaterialButton) findViewById(R.id.tv_add_time)).setVisibility(View.GONE);
                ((MaterialButton) findViewById(R.id.tv_close)).setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.msg_ad_interstitial_loaded) {
        } else if (id == R.id.msg_ad_unlock_loaded) {
            // initView also calls this branch directly when REWARD_TIME_DO is already loaded, so
            // the watch button is wired the same way on both paths.
            if (Objects.equals(name, AdPlace.REWARD_TIME_DO.getSceneName())) {
                ((MaterialButton) findViewById(R.id.tv_watch)).setVisibility(View.VISIBLE);
                ((MaterialButton) findViewById(R.id.tv_watch)).setOnClickListener(view -> onWatchAdClick(this, view));
            }
        }
    }

    @Override
    public void onDelay(@NonNull String delayStr) {
    }

    @Override
    public void onDelayedMessage(int messageId) {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void handleTaskSign(@NonNull CorTaskSign corTaskSign) {
    }

    @Override
    public void onTaskSign(CorTaskSign corTaskSign) {
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // The countdown holds this screen until it is disposed.
        if (countdownDisposable != null) countdownDisposable.dispose();
        super.onDestroy();
    }

    // Replaces the fourth part of the address with "***"
    public final String maskServerAddress(String server) {
        String[] parts = server.split("\\.", -1);
        String masked = "";
        for (int j = 0; j < parts.length; j++) {
            masked = masked + (j != 3 ? parts[j] + "." : "***");
        }
        return masked;
    }

    /**
     * Static bridge used by the countdown observer; it only forwards the tick to updateRemaining.
     */
    public static final void refreshCountdown(LinkActivity activity, long tick) {
        activity.updateRemaining(tick);
    }

    public final String formatBytes(long bytes) {
        StringBuffer sb = new StringBuffer();
        // The ###.0 pattern always prints one decimal. Example: 1536 bytes is 1.5 KB and prints as
        // 1.5KB.
        DecimalFormat df = new DecimalFormat("###.0");
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so these thresholds do not
        // overflow before they are compared with the long.
        if (bytes >= (1024 * 1024 * 1024)) {
            sb.append(df.format(bytes / 1024.0 / 1024.0 / 1024.0) + "GB");
        } else if (bytes >= (1024 * 1024)) {
            sb.append(df.format(bytes / 1024.0 / 1024.0) + "MB");
        } else if (bytes >= 1024) {
            sb.append(df.format(bytes / 1024.0) + "KB");
        } else if (bytes < 1024) {
            // Zero and negative counts both print as 0B.
            if (bytes <= 0) {
                sb.append("0B");
            } else {
                sb.append(bytes);
                sb.append("B");
            }
        }
        return sb.toString();
    }

    public final void updateRemaining(long tick) {
        // The extra holds the countdown length in seconds as text and is parsed here on every
        // tick. Integer.parseInt throws NumberFormatException if the text is not a number.
        String addSeconds = AdPlace.FUNCTION_EXTRA_TIME.getAdScene().getHmAdUnionPlace().getExtra();
        long addTime = Integer.parseInt(addSeconds);
        // Example with an extra of 5: ticks 0 to 4 label the add-time button from 5 s down to 1 s.
        // Tick 5 shows the REWARD_TIME ad and closes the screen, but only if the ad is loaded and
        // the screen is not already finishing. Otherwise the label stays at 1 s.
        if (tick == addTime) {
            if (AdPlace.REWARD_TIME.isReady() && !isFinishing()) {
                AdPlace.REWARD_TIME.show();
                finish();
            }
        } else {
            ((MaterialButton) findViewById(R.id.tv_add_time)).setText((addTime - tick) + " s");
        }
    }

    public final void startCountdown() {
        String addSeconds = AdPlace.FUNCTION_EXTRA_TIME.getAdScene().getHmAdUnionPlace().getExtra();
        long addTime = Integer.parseInt(addSeconds);
        // Ticks once per second from 0 up to the extra time
        Observable.intervalRange(0, addTime + 1, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                countdownDisposable = d;
            }

            @Override
            public void onNext(@NonNull Long tick) {
                updateCountdown(tick);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            public void updateCountdown(long tick) {
                // Ticks that arrive while the screen is finishing are ignored, so the views of a
                // closing screen are not updated.
                if (!isFinishing()) {
                    LinkActivity.refreshCountdown(LinkActivity.this, tick);
                }
            }
        });
        ((TextView) findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
        ((MaterialButton) findViewById(R.id.tv_add_time)).setVisibility(View.VISIBLE);
        ((MaterialButton) findViewById(R.id.tv_close)).setVisibility(View.VISIBLE);
    }

    public static final void onBackClick(LinkActivity activity, View view) {
        activity.finish();
    }

    /**
     * Both close handlers reset the download bytes before leaving.
     */
    public static final void onRewardCloseClick(LinkActivity activity, View view) {
        OneTapApp.getInstance().resetDownloadBytes();
        activity.finish();
    }

    public static final void onConnectedCloseClick(LinkActivity activity, View view) {
        OneTapApp.getInstance().resetDownloadBytes();
        activity.finish();
    }

    public static final void onWatchAdClick(LinkActivity activity, View view) {
        // Shows the REWARD_TIME_DO scene and closes this screen at once, without waiting for the
        // ad's outcome.
        AdPlace.REWARD_TIME_DO.getAdScene().show();
        activity.finish();
    }

    /**
     * Holds no state; its constructors do nothing.
     */
    public static final class InitHelper {
        public InitHelper() {
        }

        public InitHelper(DefaultConstructorMarker marker) {
            this();
        }
    }
}
