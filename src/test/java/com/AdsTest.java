/*
 * Tests ads and billing through the real activities that Host starts. RxJava's computation and io
 * schedulers are replaced by one TestScheduler, so app countdowns advance only when after() moves
 * it, while idleFor moves the main looper on its own. Config tests feed the parser JSON built by
 * config() and read each source's view text to see which ids survived. The other tests tap
 * buttons, advance one clock or the other, then check spinner visibility, banner containers and
 * the stored connect expiry. The Rx handlers and test purchases are reset after each test, so
 * neither scheduler nor pro state carries over.
 */
package com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import appli.tap.one.easyy.R;
import com.android.billingclient.api.BillingClient;
import dalnerex.ad.AdConfigParser;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import java.io.InputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import onetap.easy.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Ads and billing: the ad config, add time, rewards, banners, the app-open ad, the subscription. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One scheduler serves both computation and io, so advancing it by N seconds moves every Rx
     * timer in the app together; Host.launch sees a handler already set and keeps this one.
     */
    private final TestScheduler rx = new TestScheduler();
    private final AdConfigParser parser = new AdConfigParser();
    /**
     * The app-open activity that reopen built last, kept so the next reopen can tear it down
     * before building another.
     */
    private ActivityController<OpenActivity> open;

    @Before
    public void setUp() {
        // Must be set before Host.launch, because Host installs its own scheduler only when no
        // handler is set.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        RxJavaPlugins.setIoSchedulerHandler(s -> rx);
        // The id test shows its effect: with test ids off, a source whose publisher differs from
        // this filter is dropped and the matching one is kept.
        parser.setFilter("ca-app-pub-0000000000000000~0000000000"); // the app's
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        // Clears purchases added with addTestPurchase so the next test starts unpaid.
        BillingClient.clearTestPurchases();
    }

    @Test
    public void shippedConfigHasASpaceForEveryPlace() throws Exception {
        // Reads the packaged config rather than a made-up one, so an AdPlace whose scene is
        // missing from the resource fails here.
        try (InputStream in = app().getResources().openRawResource(R.raw.ad_config)) {
            parser.loadConfig(in.readAllBytes(), false);
        }
        Set<String> names = new HashSet<>();
        for (AdSpace space : parser.getAds()) { // a tag, sources, or else a group with sources
            names.add(space.getName());
            // A space passes if it has an extra or direct sources; only when both are missing is
            // its first group checked for sources.
            assertTrue(space.getName(), space.getExtra() != null || !space.getSources().isEmpty()
                    || !space.getGroups().get(0).getSources().isEmpty());
        }
        // Every AdPlace must find its scene name among the loaded space names.
        for (AdPlace place : AdPlace.values()) assertTrue(place.name(), names.contains(place.getSceneName()));
    }

    @Test
    public void amIdNeedsFilterOrTakesTestIdBadSourceDropsAloneOnlyCode200Replaces() {
        // Template for an 'am' banner source; %s fills the publisher part of the id.
        String am = "{'type':'banner','platform':'am','id':'ca-app-pub-%s/1'}";
        String ours = String.format(am, "0000000000000000");
        // Three sources in order: one with a foreign publisher, one with no id, and ours; code 200
        // marks the response as accepted.
        byte[] data = config(200, String.format(am, "1111111111111111") + ",{'type':'banner','platform':'am'}," + ours);
        parser.loadConfig(data, false);
        // With test ids off, the foreign id and the id-less source are both gone and only ours is
        // left.
        assertEquals(List.of("Ad: ca-app-pub-0000000000000000/1"), ids());
        parser.loadConfig(data, true);
        String test = "Ad: " + app().getString(R.string.am_banner_test);
        // With test ids on, two sources remain and both show the banner test id from resources, so
        // the filter no longer decides which ids survive; one of the three is still dropped.
        assertEquals(List.of(test, test), ids());
        List<AdSpace> kept = parser.getAds();
        // A response code other than 200 (500 here) keeps the earlier list; assertSame checks for
        // the very same list object, not just an equal one.
        parser.loadConfig(config(500, ours), false);
        assertSame(kept, parser.getAds());
    }

    @Test
    public void addTimeConnectsFirstGivesUpAfter10sElseAddsTenMinutesAndWaits() {
        MainActivity main = Host.launch().get();
        View button = main.findViewById(R.id.layout_add_time), spinner = main.findViewById(R.id.pb_ad_load_add_time);
        // The first tap, made while disconnected, asks for VPN consent; answering it connects
        // (state 2) and leaves no spinner.
        button.performClick();
        Host.consent(main);
        assertEquals(2, app().getVpnManager().connectionState());
        assertEquals(View.GONE, spinner.getVisibility());
        // With the scene disabled, the tap still shows the spinner and has to give up on its own.
        AdPlace.ADD_TIME_2.getAdScene().setEnabled(false);
        button.performClick();
        // The spinner still shows at 9999 ms; one more millisecond reaches the 10 s limit and
        // hides it.
        idleFor(9999);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idleFor(1);
        assertEquals(View.GONE, spinner.getVisibility());
        AdPlace.ADD_TIME_2.getAdScene().setEnabled(true);
        // Expiry before the ad, so the ten minutes it adds can be checked exactly.
        long expiry = prefs().connectExpireTime();
        button.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Host.idle();
        assertEquals(View.GONE, spinner.getVisibility());
        // One watched add-time ad adds 600000 ms, which is ten minutes.
        assertEquals(expiry + 600000L, prefs().connectExpireTime());
        TextView desc = main.findViewById(R.id.tv_time_desc);
        // After the ad, a 30 s wait driven by the Rx clock is shown in tv_time_desc.
        assertEquals("Wait 30 s", after(0, desc));
        // idleFor moves only the looper, so the Rx wait still stands at 30 s when the button is
        // tapped.
        idleFor(12000); // past the load timeout: a tap in the wait runs no second ad
        button.performClick();
        assertEquals(View.GONE, spinner.getVisibility());
        // 12 Rx seconds give 30 − 12 = 18; 17 more leave 1; one more ends the wait and the label
        // goes back to "Add TIME".
        assertEquals("Wait 18 s", after(12, desc));
        assertEquals("Wait 1 s", after(17, desc));
        assertEquals("Add TIME", after(1, desc));
        // The tap made during the wait added no time.
        assertEquals(expiry + 600000L, prefs().connectExpireTime());
        button.performClick();
        Host.idle();
        // After the wait a tap works again: two ads in total, 1200000 ms.
        assertEquals(expiry + 1200000L, prefs().connectExpireTime());
    }

    @Test
    public void addTimeWithNothingToLoadFreesTheButtonAtOnce() {
        MainActivity main = Host.launch().get();
        Host.connect(main);
        // Binds nothing to the place, so the add-time tap has no ad to load.
        AdPlace.ADD_TIME_2.bind(null);
        View button = main.findViewById(R.id.layout_add_time), spinner = main.findViewById(R.id.pb_ad_load_add_time);
        button.performClick();
        Host.idle();
        assertEquals(View.GONE, spinner.getVisibility());
        // The second tap shows the spinner again, which proves the first tap released the button
        // rather than leaving it waiting.
        button.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void watchButtonShowsRewardTimeDoWhichAddsRewardMinutes() {
        LinkActivity link = connectedResult();
        long expiry = prefs().connectExpireTime();
        assertEquals(View.VISIBLE, link.findViewById(R.id.tv_watch).getVisibility());
        link.findViewById(R.id.tv_watch).performClick();
        // The reward adds 30 minutes (1800000 ms), and the result screen then finishes.
        assertEquals(expiry + 30 * 60000L, prefs().connectExpireTime());
        assertTrue(link.isFinishing());
    }

    @Test
    public void resultCountdownEndsByShowingRewardTimeWhichAddsRewardMinutes() {
        LinkActivity link = connectedResult();
        long expiry = prefs().connectExpireTime();
        TextView button = link.findViewById(R.id.tv_add_time);
        // The countdown starts at 5 s and drops one per Rx second, so 4 more seconds show 1 s.
        assertEquals("5 s", after(0, button));
        assertEquals("1 s", after(4, button));
        assertFalse(link.isFinishing());
        // The fifth second ends the countdown, which shows the reward ad; the ad is used up (no
        // longer ready) and the screen closes.
        after(1, button);
        assertTrue(link.isFinishing());
        assertFalse(AdPlace.REWARD_TIME.isReady());
        assertEquals(expiry + 30 * 60000L, prefs().connectExpireTime());
    }

    @Test
    public void bannersFollowTheStateOneAtATimeNeverTwice() {
        MainActivity main = Host.launch().get();
        ViewGroup top = main.findViewById(R.id.layout_ad_container),
                online = main.findViewById(R.id.layout_ad_container_online);
        // Disconnected: only the top container holds a banner, whose id ends in 10, and the online
        // container is empty.
        assertBanner(top, "10", online);
        // A forced reload must not add a second banner to the container that already has one.
        AdPlace.MAIN_BANNER.tryLoad(true);
        Host.idle();
        assertBanner(top, "10", online);
        Host.connect(main);
        // Once connected, the banner moves to the online container with the id ending in 11, and
        // the top container is emptied.
        assertBanner(online, "11", top);
        app().sendMessageId(R.id.msg_disconnect_confirm); // the disconnect dialog's OK
        Host.idle();
        // State 4 after the disconnect, and the banner returns to the top container.
        assertEquals(4, app().getVpnManager().connectionState());
        assertBanner(top, "10", online);
    }

    @Test
    public void openAdShowsOrLoadsThenClosesOnAdOrAfter6sOrAtOnceWhenRefused() {
        ActivityController<MainActivity> main = Host.launch();
        // Preloads the open ad so that the first reopen finds it ready.
        AdPlace.OPEN.tryLoad(false);
        Host.idle();
        // The preloaded ad is shown at once and used up, and the screen finishes.
        assertTrue(reopen(main, false).isFinishing()); // shown at once, then closed
        assertFalse(AdPlace.OPEN.isReady());
        // With no ad ready, the screen loads one, shows it and finishes.
        assertTrue(reopen(main, false).isFinishing()); // loaded, then shown
        assertFalse(AdPlace.OPEN.isReady());
        // dropLoad destroys the ad being loaded, so the screen waits out its 6000 ms limit: not
        // finished at 5999, finished at 6000.
        OpenActivity waiting = reopen(main, true);
        idleFor(5999);
        assertFalse(waiting.isFinishing());
        idleFor(1);
        assertTrue(waiting.isFinishing());
        AdPlace.OPEN.getAdScene().setEnabled(false);
        // With the scene disabled, the screen closes without waiting.
        assertTrue(reopen(main, false).isFinishing());
    }

    @Test
    public void unpaidAtStartCountsDownAndAPurchaseStopsTheCountdown() {
        MainActivity main = Host.launch().get();
        assertFalse(app().isPro());
        Host.connect(main);
        TextView time = main.findViewById(R.id.tv_time);
        // The connection starts with sixty minutes; after one minute less and a one-second tick
        // that is 58:59, shown as "00:58:".
        assertEquals("00:58:", minuteLessAfterATick(time));
        // A 'subs' test purchase, queried through BillingHelper, makes the app pro.
        BillingClient.addTestPurchase("subs");
        BillingHelper.query("subs");
        assertTrue(app().isPro());
        // The second call takes off another minute, so a running countdown would show "00:57:";
        // "00:58:" means the text stopped updating.
        assertEquals("00:58:", minuteLessAfterATick(time));
    }

    /**
     * Wraps the sources in one space named 'x' under the given code.
     */
    private static byte[] config(int code, String sources) {
        return ("{'code':" + code + ",'data':{'list':[{'position_id':'1','type':'position','name':'x','sources':["
                + sources + "]}]}}").getBytes(); // org.json takes 'quotes'
    }

    /** The ids of the first space's sources, as their (stand-in) views name them. */
    private List<String> ids() {
        // Each source of the first space is mapped to its view text, which reads "Ad: " plus the
        // id.
        return parser.getAds().get(0).getSources().stream()
                .map(source -> ((TextView) source.getView(app())).getText().toString()).toList();
    }

    /** The app reads the wall clock, which the looper doesn't move, so this moves the expiry instead. */
    private static String minuteLessAfterATick(TextView time) {
        // Moves the expiry one minute earlier so the next tick shows one minute less; substring(0,
        // 6) keeps "HH:MM:", so seconds that depend on the real clock don't matter.
        prefs().saveConnectExpireTime(prefs().connectExpireTime() - 60000L);
        // One second of looper time lets the per-second tick redraw the text.
        idleFor(1000);
        return time.getText().toString().substring(0, 6);
    }

    private static OneTapApp app() {
        return OneTapApp.getInstance();
    }

    private static RocketSharedPrefManager prefs() {
        return app().getSharedPrefManager();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text once the Rx clock moved on and the main looper ran what it posted. */
    private String after(long seconds, TextView view) {
        // Rx timers move first; Host.idle then runs what they posted on the main looper and
        // delivers any service starts.
        rx.advanceTimeBy(seconds, TimeUnit.SECONDS);
        Host.idle();
        return view.getText().toString();
    }

    private static LinkActivity connectedResult() {
        MainActivity main = Host.launch().get();
        Host.connect(main);
        return Host.follow(main, LinkActivity.class).get();
    }

    private static void assertBanner(ViewGroup shown, String id, ViewGroup empty) {
        // The shown container holds exactly one view, whose text ends in the given id, and the
        // other container holds none.
        assertEquals(1, shown.getChildCount());
        assertEquals("Ad: ca-app-pub-0000000000000000/10000000" + id,
                ((TextView) shown.getChildAt(0)).getText().toString());
        assertEquals(0, empty.getChildCount());
    }

    /** Background and foreground open the app-open screen; dropLoad loses the ad it loads. */
    private OpenActivity reopen(ActivityController<MainActivity> main, boolean dropLoad) {
        // Destroys the previous OpenActivity so that only one exists at a time.
        if (open != null) open.pause().stop().destroy();
        // Sending the main screen to the background and back makes the app start OpenActivity,
        // which the next lines check and build.
        main.pause().stop().restart().resume();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), intent.getComponent().getClassName());
        open = Robolectric.buildActivity(OpenActivity.class, intent).create();
        // Runs between create and start, so the ad the screen began loading is gone before it can
        // show.
        if (dropLoad) AdPlace.OPEN.destroy();
        open.start().resume();
        Host.idle();
        return open.get();
    }
}
