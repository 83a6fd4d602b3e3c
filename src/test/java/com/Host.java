/*
 * Does the platform's share of the work that Robolectric leaves undone: it builds the VPN service
 * and registers its binder for the app's bindService, starts the activities the app recorded,
 * answers the VPN consent request and feeds recorded service starts to the service. launch must
 * come first, since idle and vpnService rely on the service it creates. Tests call follow and idle
 * after each action to carry out what the app asked for.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import java.util.concurrent.locks.LockSupport;
import appli.tap.one.easyy.R;
import com.af.vpn.BaseVpnService;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, as Android would do it: Robolectric only records what the app starts and binds,
 * so this starts the recorded activities and hands the VPN service to the app's binding and starts.
 */
public final class Host {
    /**
     * Set by each launch and replaced by the next; idle delivers starts to it.
     */
    private static ServiceController<BaseVpnService> vpnService;

    /** Creates the VPN service that the app binds, then starts the launcher and follows it to MainActivity. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Rx countdowns stand still unless a test moves them, so none runs on into the next test.
        if (RxJavaPlugins.getComputationSchedulerHandler() == null) {
            TestScheduler rx = new TestScheduler();
            RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
            RxJavaPlugins.setIoSchedulerHandler(s -> rx);
        }
        vpnService = Robolectric.buildService(BaseVpnService.class).create();
        // bindService for this component then gets the service's real binder, so the app's
        // connection receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseVpnService.class),
                vpnService.get().onBind(new Intent(app, BaseVpnService.class)));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume on the launcher with the package's launch intent.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ActivityController<MainActivity> main = follow(splash.get(), MainActivity.class);
        // The splash is destroyed because, as AppCoreTest shows, a live SplashActivity stops the
        // open screen from starting on return.
        splash.pause().stop().destroy();
        idle();
        return main;
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the actual intent when nothing was started or a different class was.
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Taps connect on the main screen (after the 1.5 s that it ignores taps for) and answers the VPN consent. */
    public static void connect(MainActivity main) {
        // Sleeps 1.5 s of real time, since moving the looper doesn't move the wall clock that the
        // tap guard reads.
        LockSupport.parkNanos(1_500_000_000L);
        main.findViewById(R.id.iv_btn_connect).performClick();
        consent(main);
    }

    /** Answers the system's VPN consent screen, if the activity asked for it, with OK; true if it asked. */
    public static boolean consent(Activity activity) {
        ShadowActivity.IntentForResult asked;
        boolean answered = false;
        while ((asked = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // Only request code 1 is answered; any other request is taken off the queue
            // unanswered.
            if (asked.requestCode != 1) continue;
            // Delivers RESULT_OK to the activity, as if the user had accepted.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
            answered = true;
        }
        // Runs what the answer posted, including the service start that connecting sends.
        idle();
        return answered;
    }

    public static BaseVpnService vpnService() {
        return vpnService.get();
    }

    /** Delivers the app's startService calls to the VPN service, then runs what they posted. */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        // Each round idles the looper and delivers one recorded start, which may post more work
        // and more starts; it stops when none remain, or after 20 rounds at most.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) return;
            // Robolectric records bindService's intent among the started ones: that one is no start.
            if (intent.getAction() != null || intent.getExtras() != null) vpnService.withIntent(intent).startCommand(0, i);
        }
    }
}
