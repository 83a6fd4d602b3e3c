/*
 * Controls the VPN service for the whole app. init binds the service once; when the binder
 * arrives, the traffic callback is registered and the app is told the service is ready. startVpn
 * and stopVpn send intents to the service. Its callbacks update the app's byte totals and the
 * state field, and each state change is sent as msg_app_vpn_state_update.
 */
package onetap.easy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;

import appli.tap.one.easyy.R;
import com.OneTapApp;
import com.af.vpn.BaseVpnService;
import com.onetap.bean.VpnServerBean;

/**
 * Binds the VPN service, starts and stops it for the current server, and turns its callbacks into
 * the app's state messages and traffic figures.
 * States: 1 connecting, 2 connected, 3 disconnecting, 4 disconnected.
 */
public class VpnManager {
    /**
     * Starts as an empty bean, so startVpn before switchVpnBean sends that bean's name.
     */
    private VpnServerBean currentVpnBean = new VpnServerBean();
    /**
     * 4 is the disconnected state until the service reports something else.
     */
    private int state = 4;
    private Context context;
    private BaseVpnService.CallbackBinder binder;

    private final TrafficCallback callback = new TrafficCallback.Stub() {
        @Override
        public void onTrafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) {
            // The received total counts as download and the sent total as upload; the rates are
            // not stored.
            OneTapApp.getInstance().setDownloadBytes(rxTotal);
            OneTapApp.getInstance().setUploadBytes(txTotal);
        }

        @Override
        public void onStateChanged(int newState, String profileName, String msg) {
            // The field is set before the message goes out, so a receiver that calls
            // connectionState sees the new state.
            state = newState;
            OneTapApp.getInstance().sendMessage(new AppMessage(R.id.msg_app_vpn_state_update, newState));
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type is ignored, which leaves binder null and isServiceBound false.
            if (!(service instanceof BaseVpnService.CallbackBinder)) return;
            binder = (BaseVpnService.CallbackBinder) service;
            binder.registerCallback(callback);
            // The app is told the service is ready only after the callback is registered, so no
            // update is missed from that point on.
            OneTapApp.getInstance().onVpnServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The reference is dropped, and isServiceBound reports false until the service
            // reconnects.
            binder = null;
        }
    };

    /**
     * Binds the VPN service once per process.
     */
    public void init(Context context) {
        // A non-null context marks the service as bound, so later calls do nothing, even when they
        // pass another context.
        if (this.context != null) return;
        this.context = context.getApplicationContext();
        // BIND_AUTO_CREATE creates the service if it is not already running.
        this.context.bindService(new Intent(this.context, BaseVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public boolean isServiceBound() {
        return binder != null;
    }

    public int connectionState() {
        return state;
    }

    /**
     * The system's consent screen, or null when the VPN permission is granted.
     */
    public Intent getPrepareIntent() {
        // Needs init first, since context is null before it. Start the returned intent for the
        // user's consent before calling startVpn.
        return VpnService.prepare(context);
    }

    public void startVpn() {
        // Only the current bean's name goes to the service; call switchVpnBean first to choose the
        // server.
        context.startService(new Intent(context, BaseVpnService.class)
                .putExtra(BaseVpnService.EXTRA_NAME, currentVpnBean.getName()));
    }

    public void stopVpn() {
        // Stopping is sent as an action intent through startService; the binding and the
        // registered callback stay in place.
        context.startService(new Intent(context, BaseVpnService.class).setAction(BaseVpnService.ACTION_STOP));
    }

    public void switchVpnBean(VpnServerBean bean) {
        // This only picks the server for the next startVpn; a connection already running is not
        // restarted here.
        currentVpnBean = bean;
    }

    public VpnServerBean getCurrentVpnBean() {
        return currentVpnBean;
    }
}
