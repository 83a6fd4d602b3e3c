/*
 * Runs the app's main and result screens under Robolectric through Host, and checks the VPN state
 * number from the app's VPN manager, the views, the saved prefs and the VPN service's foreground
 * notification. TrafficStats is swapped for the Traffic shadow. Its static byte counters are set
 * by each test before the main looper's clock is moved, so the app's next timed reading picks them
 * up. Connection states are compared as raw numbers: 2 once a connect has completed, 4 after a
 * stop or a declined consent.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Looper;
import java.util.concurrent.locks.LockSupport;
import android.widget.ImageView;
import android.widget.TextView;
import appli.tap.one.easyy.R;
import java.time.Duration;
import onetap.easy.AdPlace;
import onetap.easy.AppMessage;
import onetap.easy.SharedPrefs;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The VPN: server list, connect and disconnect through the app's classes, expiry, notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnTest.Traffic.class)
public class VpnTest {

    /** This app's traffic as the tests set it (Robolectric's own TrafficStats reports none). */
    @Implements(TrafficStats.class)
    public static class Traffic {
        /**
         * Both getters return these for whatever uid they are passed, so any uid the app asks
         * about sees the counts the test set.
         */
        static long tx;
        static long rx;

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }
    }

    private final OneTapApp app = OneTapApp.getInstance();

    /**
     * Traffic's counters are static and outlive a test, so without this the next test would start
     * with the last one's bytes.
     */
    @After
    public void resetTraffic() {
        Traffic.tx = 0;
        Traffic.rx = 0;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's timed tasks up to duration ahead. The tests use this to reach the
     * session expiry and the one-second traffic refresh, which never happen while the fake clock
     * stands still.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Host.idle();
    }

    @Test
    public void startShowsSelectedServer() {
        MainActivity main = Host.launch().get();
        assertEquals(5, app.getVpnCache().getAllVpnServerList().size());
        assertEquals("United States", text(main, R.id.tv_name));
        // getCreatedFromResId says which drawable resource the ImageView was given, because
        // Drawable objects can't be compared directly.
        assertEquals(R.drawable.flag_us, shadowOf(((ImageView) main.findViewById(R.id.iv_country)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void connectShowsConnectedScreenAndResult() {
        MainActivity main = Host.launch().get();
        // Read just before connecting, so the expiry and the connected time should both fall
        // within the 5 s tolerance of it.
        long before = System.currentTimeMillis();
        Host.connect(main);
        assertEquals(2, app.getVpnManager().connectionState());
        assertEquals(R.drawable.pic_btn_3, shadowOf(((ImageView) main.findViewById(R.id.iv_btn_connect)).getDrawable()).getCreatedFromResId());
        // The one-hour countdown has already ticked below a full hour, so the minutes show 59.
        assertTrue(text(main, R.id.tv_time).startsWith("00:59:"));
        // Double deltas: long ones pick assertEquals(float...), which rounds these times to 131 s.
        assertEquals(before + 3_600_000L, app.getSharedPrefManager().connectExpireTime(), 5_000.0);
        assertEquals(before, (Long) SharedPrefs.get("CONNECTED_TIME", 0L), 5_000.0);
        LinkActivity link = Host.follow(main, LinkActivity.class).get();
        assertEquals("Link Success", text(link, R.id.tv_title));
        assertEquals("60 minutes", text(link, R.id.tv_last_time));
    }

    @Test
    public void disconnectShowsTrafficOnResultScreen() {
        MainActivity main = Host.launch().get();
        Host.connect(main);
        Host.follow(main, LinkActivity.class);
        // 2048 bytes sent shows as 2.0KB, and 3 * 1024 * 1024 / 2 = 1,572,864 bytes received shows
        // as 1.5MB.
        Traffic.tx = 2048;
        Traffic.rx = 3 * 1024 * 1024 / 2;
        // One second lets the app take a traffic reading before the disconnect.
        idleFor(Duration.ofSeconds(1));
        // A tap while connected opens a confirmation AlertDialog instead of stopping at once, and
        // its positive button accepts it.
        Host.connect(main);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(4, app.getVpnManager().connectionState());
        assertEquals(R.drawable.pic_btn_0, shadowOf(((ImageView) main.findViewById(R.id.iv_btn_connect)).getDrawable()).getCreatedFromResId());
        LinkActivity link = Host.follow(main, LinkActivity.class).get();
        assertEquals("Service disconnected", text(link, R.id.tv_title));
        assertEquals("1.5MB", text(link, R.id.tv_download));
        assertEquals("2.0KB", text(link, R.id.tv_upload));
        // The session lasted about a second, so the duration reads 00:00:0 followed by one digit.
        assertTrue(text(link, R.id.tv_duration_time).matches("00:00:0\\d"));
        link.findViewById(R.id.tv_get).performClick();
        assertEquals(0L, app.getDownloadBytes());
        assertTrue(link.isFinishing());
    }

    @Test
    public void expiryStopsVpnUnlessRewardMovedIt() {
        MainActivity main = Host.launch().get();
        Host.connect(main);
        // The reward request must push the expiry past the first hour. At 61 minutes the VPN is
        // still up, and 30 minutes later it is down with the expiry reset to 0, so the new expiry
        // lies between 61 and 91 minutes after the connect.
        AdPlace.REWARD_TIME.requestAd();
        idleFor(Duration.ofMinutes(61));
        assertEquals(2, app.getVpnManager().connectionState());
        idleFor(Duration.ofMinutes(30));
        assertEquals(4, app.getVpnManager().connectionState());
        assertEquals(0L, app.getSharedPrefManager().connectExpireTime());
    }

    @Test
    public void notificationFollowsConnectionTrafficAndScreen() throws Exception {
        MainActivity main = Host.launch().get();
        Host.connect(main);
        Notification notification = shadowOf(Host.vpnService()).getLastForegroundNotification();
        assertEquals("United States", notification.extras.getString(Notification.EXTRA_TITLE));
        // 1 MiB sent within one second shows as both 1.00 MB/s and 1.00 MB in total.
        Traffic.tx = 1024 * 1024;
        idleFor(Duration.ofSeconds(1));
        assertTrue(bigText().contains("↑ 1.00 MB/s") && bigText().contains("Sent: 1.00 MB"));
        // The collapsed text must carry the speed line but no percent sign.
        String text = String.valueOf(shadowOf(Host.vpnService()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("↑ 1.00 MB/s") && !text.contains("%"));

        // With the screen off the notification must stop updating while the app keeps counting:
        // the big text still says 1.00 MB, yet getUploadBytes already holds 2 MiB.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Traffic.tx = 2 * 1024 * 1024;
        idleFor(Duration.ofSeconds(1));
        assertTrue(bigText().contains("Sent: 1.00 MB"));
        assertEquals(2 * 1024 * 1024L, app.getUploadBytes());
        // Once the screen is back on, the next one-second tick brings the notification up to 2.00
        // MB.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(Duration.ofSeconds(1));
        assertTrue(bigText().contains("Sent: 2.00 MB"));

        // Sends the notification's first action as a tap would. It must stop the VPN and make the
        // service stop itself.
        shadowOf(Host.vpnService()).getLastForegroundNotification().actions[0].actionIntent.send();
        Host.idle();
        assertEquals(4, app.getVpnManager().connectionState());
        assertTrue(shadowOf(Host.vpnService()).isStoppedBySelf());
    }

    /**
     * Reads the latest foreground notification on every call, so each check sees the most recent
     * update.
     */
    private static String bigText() {
        return String.valueOf(shadowOf(Host.vpnService()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void declinedConsentStartsNothingAndResumeRefreshesAgain() {
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity main = controller.get();
        // Waits 1.5 s of wall time, which idling the looper can't supply, so this tap isn't
        // refused as coming too soon.
        LockSupport.parkNanos(1_500_000_000L);
        main.findViewById(R.id.iv_btn_connect).performClick();
        // Answers the consent activity that the tap started with RESULT_CANCELED, as if the user
        // had declined.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals(4, app.getVpnManager().connectionState());
        // The exit ad is destroyed first, so isReady after the pause and resume proves that the
        // resume loaded it again.
        AdPlace.EXIT_APP.destroy();
        controller.pause().resume();
        Host.idle();
        assertTrue(AdPlace.EXIT_APP.isReady());
        Host.connect(main);
        assertEquals(2, app.getVpnManager().connectionState());
    }

    @Test
    public void tapsTooSoonOrWhileConnectingStartNothing() {
        MainActivity main = Host.launch().get();
        main.findViewById(R.id.iv_btn_connect).performClick();
        // The first tap right after launch must ask for consent, and an immediate second tap must
        // not.
        assertTrue(Host.consent(main));
        main.findViewById(R.id.iv_btn_connect).performClick();
        assertFalse(Host.consent(main));

        // Puts the app in state 1, connecting. Even after the 1.5 s wait that clears the too-soon
        // check, a tap must start nothing.
        app.sendMessage(new AppMessage(R.id.msg_app_vpn_state_update, 1));
        LockSupport.parkNanos(1_500_000_000L);
        main.findViewById(R.id.iv_btn_connect).performClick();
        assertFalse(Host.consent(main));
    }
}
