package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.af.vpn.BaseVpnService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part, as Android would do it: Robolectric only records what the app starts and binds,
 * so this starts the recorded activities and hands the VPN service to the app's binding and starts.
 */
public final class Host {
    private static ServiceController<BaseVpnService> vpnService;

    /** Creates the VPN service that the app binds, then starts the launcher and follows it to MainActivity. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        vpnService = Robolectric.buildService(BaseVpnService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseVpnService.class),
                vpnService.get().onBind(new Intent(app, BaseVpnService.class)));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        MainActivity main = (MainActivity) follow(splash.get());
        splash.pause().stop().destroy();
        idle();
        return main;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BaseVpnService vpnService() {
        return vpnService.get();
    }

    /** Delivers the app's startService calls to the VPN service, then runs what they posted. */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) return;
            // Robolectric records bindService's intent among the started ones: that one is no start.
            if (intent.getAction() != null || intent.getExtras() != null) vpnService.withIntent(intent).startCommand(0, i);
        }
    }
}
