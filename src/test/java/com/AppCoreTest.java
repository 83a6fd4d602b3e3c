/*
 * Tests the app object in Robolectric: onCreate clearing stored state, the message bus reaching
 * the app and screens at once or after a delay, OpenActivity on return unless a SplashActivity
 * exists, the overlay flag, the per-function interval time and the expire message. Screens come
 * from Host.launch, and the timing checks step the main looper by exact milliseconds. The overlay
 * permission is set back to denied after each test.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import appli.tap.one.easyy.R;
import com.onetap.bean.VpnServerBean;
import java.time.Duration;
import java.util.Arrays;
import onetap.easy.AppMessage;
import onetap.easy.MessageEvent;
import onetap.easy.SharedPrefs;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The app core: start, the message bus, coming back to the app, overlay and interval, expiry. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    private final OneTapApp app = OneTapApp.getInstance();

    @After
    public void reset() {
        ShadowSettings.setCanDrawOverlays(false);
    }

    /**
     * Builds a server from JSON with the given name, country DE and selected flag, for the list
     * and select messages.
     */
    private static VpnServerBean server(String name, boolean selected) throws Exception {
        return VpnServerBean.fromJson(new JSONObject().put("name", name).put("countryCode", "DE").put("selected", selected));
    }

    @Test
    public void startRunsAppSetupInMainProcess() {
        app.getSharedPrefManager().saveConnectExpireTime(123L);
        // Running onCreate again sets the saved expiry of 123 back to 0.
        app.onCreate();
        assertEquals(0L, app.getSharedPrefManager().connectExpireTime());
        MainActivity main = Host.launch().get();
        assertEquals("United States", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(app.isPro());
    }

    @Test
    public void messagesReachAppAndScreensAndDelayedOnesArriveLater() throws Exception {
        MainActivity main = Host.launch().get();
        TextView name = main.findViewById(R.id.tv_name);
        // Alpha and Beta are both marked selected; after the list-loaded message the screen shows
        // Beta, the later of the two.
        app.getVpnCache().setAllVpnServerList(Arrays.asList(server("Alpha", true), server("Beta", true), server("Gamma", false)));
        app.sendMessageId(R.id.msg_app_vpn_list_loaded);
        assertEquals("Beta", name.getText().toString());

        // Posted 600 ms ahead: at 599 ms the name is unchanged, and one more millisecond delivers
        // it.
        app.sendMessageDelayed(new MessageEvent(R.id.msg_server_select, server("Delta", false)), 600L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals("Beta", name.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("Delta", name.getText().toString());
    }

    @Test
    public void comingBackOpensOpenActivityUnlessSplashShows() {
        Application application = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Host.launch();
        // The first launch starts nothing beyond MainActivity.
        assertNull(shadowOf(application).getNextStartedActivity());
        // Leaving and coming back as Android does: Robolectric's restart() also starts the activity.
        main.pause().stop().restart().resume();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // Takes the splash's own start off the queue, so the next check sees only what coming back
        // starts.
        shadowOf(application).getNextStartedActivity();
        main.pause().stop().restart().resume();
        // While a SplashActivity exists, coming back starts nothing.
        assertNull(shadowOf(application).getNextStartedActivity());
        // Destroyed so it no longer blocks the open screen.
        splash.destroy();
    }

    @Test
    public void overlayFlagAndIntervalMark() {
        // Without overlay permission the message leaves the flag false; once the shadow grants it,
        // the same message sets it true.
        app.sendMessageId(R.id.msg_app_overlay_permission_delay);
        assertFalse(app.getSharedPrefManager().overlayFlag(false));
        ShadowSettings.setCanDrawOverlays(true);
        app.sendMessageId(R.id.msg_app_overlay_permission_delay);
        assertTrue(app.getSharedPrefManager().overlayFlag(false));

        long before = System.currentTimeMillis();
        app.sendMessage(new AppMessage(R.id.msg_app_main_func_interval, "func_boost"));
        // The interval message stores the current time under its key; it is checked to within 1000
        // ms of the time read before.
        assertEquals(before, (Long) SharedPrefs.get("func_boost", 0L), 1000.0);
    }

    @Test
    public void expireMessageStopsOnlyForTheStoredExpiry() {
        MainActivity main = Host.launch().get();
        Host.connect(main);
        long expiry = app.getSharedPrefManager().connectExpireTime();
        // An expiry one millisecond off the stored one is ignored, and the VPN stays connected
        // (2).
        app.sendMessage(new AppMessage(R.id.msg_app_vpn_connect_expire, expiry - 1));
        Host.idle();
        assertEquals(2, app.getVpnManager().connectionState());
        // Only the stored expiry matches, so the VPN stops (4).
        app.sendMessage(new AppMessage(R.id.msg_app_vpn_connect_expire, expiry));
        Host.idle();
        assertEquals(4, app.getVpnManager().connectionState());
    }
}
