/*
 * Tests the screens reached from the main screen (server list, VIP unlock dialog, about, policy
 * pages, link result, speed boost) and small helpers: byte formatting, permission requests, the
 * tinted selector drawable and temp file names. A screen is opened by tapping a view and following
 * the recorded start with Host.follow. A server pick reaches the main screen only after the looper
 * moves 600 ms. Dialogs and toasts are read from Robolectric's shadows, and flags are compared by
 * the resource id their drawable was made from.
 */
package com;

import static android.app.AlertDialog.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import appli.tap.one.easyy.R;
import java.time.Duration;
import java.util.*;
import onetap.easy.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The screens and dialogs around the main screen, and helpers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The pages ProtocolActivity is expected to load for its two tabs.
     */
    private static final String PRIVACY = "https://app.example/privacy", TERMS = "https://app.example/terms";

    @Test public void serverListShowsServersAndPicksOneAfter600ms() {
        var main = Host.launch().get();
        var list = open(main, R.id.layout_server, ServerListActivity.class);
        ViewGroup rows = list.findViewById(R.id.rv_server);
        String[] names = {"United States", "Germany", "Japan", "United Kingdom", "Singapore"};
        int[] flags = {R.drawable.flag_us, R.drawable.flag_de, R.drawable.flag_jp, R.drawable.flag_gb, R.drawable.flag_sg};
        assertEquals(5, rows.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = rows.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(flags[i], flag(row));
            // Only the first row, the current server, shows the action mark; rows 0 and 3 show the
            // sign.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.iv_action).getVisibility());
            assertEquals(i == 0 || i == 3 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.iv_sign).getVisibility());
        }
        // Tapping Germany closes the list at once, but the main screen changes only at 600 ms.
        rows.getChildAt(1).findViewById(R.id.root).performClick();
        assertTrue(list.isFinishing());
        idleMs(599);
        assertEquals("United States", text(main, R.id.tv_name));
        idleMs(1);
        assertEquals("Germany", text(main, R.id.tv_name));
        assertEquals(R.drawable.flag_de, flag(main.getWindow().getDecorView()));
    }

    @Test public void serverStaysWhileConnected() {
        var main = Host.launch().get();
        Host.connect(main);
        pickServer(main, 1);
        // While connected the pick is refused with a toast, and both the screen and the VPN keep
        // the first server.
        assertEquals("Please stop current vpn server first.", ShadowToast.getTextOfLatestToast());
        assertEquals("United States", text(main, R.id.tv_name));
        assertEquals("United States", vpn().getCurrentVpnBean().getName());
    }

    @Test public void vipServerUnlockedByWatchingAdIsConnected() {
        var main = Host.launch().get();
        pickServer(main, 2);
        // Row 2, Japan, opens the unlock dialog; its positive button leads, after consent, to a
        // connection on Japan.
        dialog().getButton(BUTTON_POSITIVE).performClick();
        Host.idle();
        Host.consent(main);
        assertEquals(2, vpn().connectionState());
        assertEquals("Japan", text(main, R.id.tv_name));
    }

    @Test public void vipServerStaysLockedWithoutReward() {
        var main = Host.launch().get();
        pickServer(main, 2);
        var unlock = dialog();
        // Declining keeps the old server; connecting afterwards shows a new dialog (not the same
        // object) and leaves the VPN at 4.
        unlock.getButton(BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("United States", text(main, R.id.tv_name));
        Host.connect(main);
        assertNotSame(unlock, dialog());
        assertTrue(dialog().isShowing());
        assertEquals(4, vpn().connectionState());
    }

    @Test public void aboutShowsAppAndOpensItsLinks() {
        // The only test that taps `hide`: AboutActivity's tap count is a static.
        var about = open(Host.launch().get(), R.id.iv_menu, AboutActivity.class);
        // Name and version come back joined by text()'s "|".
        assertEquals("Tap VPN|Version:1.0", text(about, R.id.about_us_name, R.id.about_us_version));
        // Privacy is opened without a type extra, terms with type 1.
        assertFalse(tap(about, R.id.tv_privacy).hasExtra("PROTOCOL_TYPE"));
        assertEquals(1, tap(about, R.id.tv_terms).getIntExtra("PROTOCOL_TYPE", 0));
        var mail = tap(about, R.id.tv_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Nine taps leave dev off, and the tenth turns it on.
        for (int i = 0; i < 9; i++) tap(about, R.id.hide);
        assertFalse((Boolean) SharedPrefs.get("dev", false));
        tap(about, R.id.hide);
        assertTrue((Boolean) SharedPrefs.get("dev", false));
        tap(about, R.id.common_back);
        assertTrue(about.isFinishing());
    }

    @Test public void policyLoadsChosenPageAndSwitchesTabs() {
        var about = open(Host.launch().get(), R.id.iv_menu, AboutActivity.class);
        assertEquals(PRIVACY, url(open(about, R.id.tv_privacy, ProtocolActivity.class)));
        var policy = open(about, R.id.tv_terms, ProtocolActivity.class);
        assertEquals(TERMS, url(policy));
        tap(policy, R.id.tv_pp);
        assertEquals(PRIVACY, url(policy));
        tap(policy, R.id.tv_tc);
        assertEquals(TERMS, url(policy));
        tap(policy, R.id.iv_bacK);
        assertTrue(policy.isFinishing());
    }

    @Test public void linkSuccessShowsServerAndCloseResets() {
        var main = Host.launch().get();
        Host.connect(main);
        var link = Host.follow(main, LinkActivity.class).get();
        // The address is shown with its last part masked, along with the sixty minutes a
        // connection starts with.
        assertEquals("Link Success|192.0.2.***|60 minutes", text(link, R.id.tv_title, R.id.tv_server_name, R.id.tv_last_time));
        assertEquals(R.drawable.flag_us, flag(link.getWindow().getDecorView()));
        // Closing sets the download counter from 2048 back to 0.
        app().setDownloadBytes(2048);
        tap(link, R.id.tv_close);
        assertEquals(0, app().getDownloadBytes());
        assertTrue(link.isFinishing());
    }

    @Test public void formatBytesPicksUnitWithOneDecimal() {
        var link = new LinkActivity();
        // Zero has no decimal; 3 << 19 = 1572864 = 1.5 × 1048576, so 1.5MB; 2 << 30 is twice
        // 1073741824, so 2.0GB.
        assertEquals("0B", link.formatBytes(0));
        assertEquals("1.0KB", link.formatBytes(1024));
        assertEquals("1.5MB", link.formatBytes(3L << 19));
        assertEquals("2.0GB", link.formatBytes(2L << 30));
    }

    @Test public void boostConnectsFirstThenOpensSpeedBoost() {
        var main = Host.launch().get();
        // Boost while disconnected connects first; the LinkActivity that connecting opens is
        // followed off the queue so that the next tap's boost screen can be found.
        tap(main, R.id.layout_boost);
        Host.consent(main);
        assertEquals(2, vpn().connectionState());
        Host.follow(main, LinkActivity.class); // what connecting opens, not the boost screen
        // The boost screen receives ACTION 0.
        assertEquals(0, open(main, R.id.layout_boost, SpeedBoostActivity.class).getIntent().getIntExtra("ACTION", -1));
        open(main, R.id.iv_trigger, TriggerActivity.class);
    }

    @Test public void promptShownOnceWithoutVpnPermission() {
        // A non-null prepare result means permission is missing; the second onVpnServiceReady must
        // not add a dialog, so exactly one is shown.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        Host.launch();
        app().onVpnServiceReady(); // a second bind must not prompt again
        ShadowVpnService.reset();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("To connect, allow the VPN"));
    }

    @Test public void noPromptWithVpnPermission() {
        ShadowVpnService.setPrepareResult(null);
        Host.launch();
        ShadowVpnService.reset();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test public void permissionRequestWaitsForAllGrantsButNotDenial() {
        List<String> calls = new ArrayList<>();
        PermissionRequest all = request(calls, "a", "b");
        // The first grant alone returns false and calls nothing; the second grant returns true and
        // reports all granted.
        assertFalse(all.onPermissionResult("a", PERMISSION_GRANTED));
        idleMs(0);
        assertEquals(List.of(), calls);
        assertTrue(all.onPermissionResult("b", PERMISSION_GRANTED));
        // A denial returns true and names the permission; NOT_FOUND on the only permission counts
        // as granted. Callbacks are posted, so idleMs(0) runs them before the list check.
        assertTrue(request(calls, "a", "b").onPermissionResult("a", PERMISSION_DENIED));
        assertTrue(request(calls, "c").dispatchResult("c", PermissionResult.NOT_FOUND));
        idleMs(0);
        assertEquals(List.of("granted", "denied a", "granted"), calls);
    }

    @Test public void tintedSelectorTintFollowsSelection() {
        int[] sel = {android.R.attr.state_selected};
        ColorDrawable plain = new ColorDrawable(0), selected = new ColorDrawable(0), untinted = new ColorDrawable(0);
        var view = new ImageView(RuntimeEnvironment.getApplication());
        // Selected maps to RED, any other state to BLUE (the empty set matches all states), each
        // applied as an SRC_IN filter.
        view.setImageDrawable(new TintedSelectorDrawable(plain, selected, new ColorStateList(new int[][] {sel, {}}, new int[] {Color.RED, Color.BLUE})));
        view.setSelected(true);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), selected.getColorFilter());
        view.setSelected(false);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), plain.getColorFilter());
        // Without a color list, changing the state sets no filter.
        new TintedSelectorDrawable(untinted, null).setState(sel);
        assertNull(untinted.getColorFilter());
    }

    @Test public void tempNameKeepsRealExtensionLast() {
        // ".temp" goes before the extension, so the name still ends in ".json".
        assertEquals(".temp.json", FileFormat.JSON.getTempName());
    }

    private static void pickServer(MainActivity main, int row) {
        ViewGroup rows = open(main, R.id.layout_server, ServerListActivity.class).findViewById(R.id.rv_server);
        rows.getChildAt(row).performClick();
        // Waits the 600 ms after which the pick applies.
        idleMs(600);
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The intent the tap started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return Host.follow(from, cls).get();
    }

    private static PermissionRequest request(List<String> calls, String... permissions) {
        PermissionRequest request = new PermissionRequest() {
            @Override public void onAllGranted() { calls.add("granted"); }
            @Override public void onDenied(String permission) { calls.add("denied " + permission); }
        };
        request.addPermissions(permissions);
        return request;
    }

    private static OneTapApp app() { return OneTapApp.getInstance(); }
    private static VpnManager vpn() { return app().getVpnManager(); }
    private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
    private static String text(Activity a, int... ids) {
        var texts = new StringJoiner("|");
        for (int id : ids) texts.add(((TextView) a.findViewById(id)).getText());
        return texts.toString();
    }
    /**
     * The resource id the country drawable was created from.
     */
    private static int flag(View v) { return shadowOf(((ImageView) v.findViewById(R.id.iv_country)).getDrawable()).getCreatedFromResId(); }
    private static String url(Activity a) { return shadowOf((WebView) a.findViewById(R.id.web_protocol)).getLastLoadedUrl(); }
    private static void idleMs(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
}
