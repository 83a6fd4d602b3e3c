/*
 * Callbacks from the VPN service for traffic and state changes. The Stub makes a callback its own
 * Binder, so an implementation can be handed to the service's callback binder directly.
 */
package onetap.easy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Receives the VPN service's traffic figures (bytes per second and totals) and state changes
 * (1 connecting, 2 connected, 3 disconnecting, 4 disconnected).
 */
public interface TrafficCallback extends IInterface {
    void onTrafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal);

    void onStateChanged(int state, String profileName, String msg);

    /**
     * A callback in this process, registered on the service's callback binder.
     */
    abstract class Stub extends Binder implements TrafficCallback {
        @Override
        public IBinder asBinder() {
            // The callback object itself is the binder, so no separate proxy is made.
            return this;
        }
    }
}
