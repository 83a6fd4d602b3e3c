/*
 * Runs the connection state of an Android VpnService. Start commands move the state through 1 and
 * then 2. Stop commands, revocation, the close broadcast and destruction move it through 3 and
 * then 4. Each change is broadcast with the profile name to every TrafficCallback registered
 * through CallbackBinder. Once state 2 is reached, a main-looper tick reads this app's uid byte
 * counters each second and reports per-second deltas and totals since then. The lifecycle
 * callbacks, the receiver and the handler posts all run on the main thread, which is where state
 * and counters change.
 */
package com.af.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.TrafficStats
import android.net.VpnService
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.os.RemoteCallbackList
import onetap.easy.TrafficCallback

/**
 * The app's VPN service: connection state, the foreground notification while connected, and this
 * app's traffic (android.net.TrafficStats) pushed each second to the registered callbacks.
 * The tunnel itself (Shadowsocks' native client) is not part of this build: its stand-in in
 * [startVpn] only marks the link up.
 */
class BaseVpnService : VpnService() {
    /**
     * Handed out by onBind for any intent that is not the platform's VpnService action; callbacks
     * registered here get every later state change and traffic tick.
     */
    inner class CallbackBinder : Binder() {
        fun registerCallback(callback: TrafficCallback) {
            callbacks.register(callback)
        }

        fun unregisterCallback(callback: TrafficCallback) {
            callbacks.unregister(callback)
        }
    }

    private val callbacks = RemoteCallbackList<TrafficCallback>()
    private val binder = CallbackBinder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts at 4, the value stopVpn ends on, so a fresh service counts as stopped and the first
     * startVpn is not ignored.
     */
    private var state = 4
    private var profileName = ""
    private var notification: ShadowsocksNotification? = null
    /**
     * The start values are the byte counts at state 2, so totals count from then; the last values
     * are the previous tick's counts, used for deltas.
     */
    private var txStart = 0L
    private var rxStart = 0L
    private var txLast = 0L
    private var rxLast = 0L

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stopVpn()
    }

    private val trafficTick = object : Runnable {
        override fun run() {
            val tx = TrafficStats.getUidTxBytes(Process.myUid())
            val rx = TrafficStats.getUidRxBytes(Process.myUid())
            // Each delta covers one tick of about a second: for example, tx moving from 5000 to
            // 7048 reports 2048 as the rate, while tx - txStart gives the total since state 2.
            val txRate = tx - txLast
            val rxRate = rx - rxLast
            txLast = tx
            rxLast = rx
            broadcast { it.onTrafficUpdated(txRate, rxRate, tx - txStart, rx - rxStart) }
            // Re-posts itself, so the tick runs until stopVpn clears every handler message and
            // callback.
            handler.postDelayed(this, 1000)
        }
    }

    fun connectionState() = state

    fun callbackBinder() = binder

    override fun onCreate() {
        super.onCreate()
        registerReceiver(closeReceiver, IntentFilter(ACTION_CLOSE))
    }

    // The system binds with the VpnService action and gets the platform's binder.
    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one without the name extra, still starts the service, using an empty
        // profile name.
        if (intent?.action == ACTION_STOP) stopVpn() else startVpn(intent?.getStringExtra(EXTRA_NAME) ?: "")
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    override fun onRevoke() = stopVpn()

    override fun onDestroy() {
        stopVpn()
        unregisterReceiver(closeReceiver)
        callbacks.kill()
        super.onDestroy()
    }

    private fun startVpn(name: String) {
        // Ignores a start while in state 1 or 2, so a repeated start neither resets the byte
        // baselines nor creates a second notification.
        if (state == 1 || state == 2) return
        profileName = name
        setState(1)
        // Posted so that state 1 is broadcast and returned before state 2. A stopVpn that runs
        // before this post removes it, so the link never comes up.
        handler.post {
            // Stand-in for the tunnel: the link counts as up once the service gets here.
            txStart = TrafficStats.getUidTxBytes(Process.myUid())
            rxStart = TrafficStats.getUidRxBytes(Process.myUid())
            txLast = txStart
            rxLast = rxStart
            setState(2)
            notification = ShadowsocksNotification(this, profileName)
            handler.postDelayed(trafficTick, 1000)
        }
    }

    private fun stopVpn() {
        // Makes stopping run once: onRevoke, the close broadcast, a stop command and onDestroy can
        // all call it.
        if (state == 3 || state == 4) return
        setState(3)
        // Drops both the pending link-up post and the next traffic tick.
        handler.removeCallbacksAndMessages(null)
        notification?.stop()
        notification = null
        setState(4)
        stopSelf()
    }

    private fun setState(newState: Int) {
        state = newState
        // Every state change goes out with the current profile name and an empty third argument.
        broadcast { it.onStateChanged(newState, profileName, "") }
    }

    private fun broadcast(action: (TrafficCallback) -> Unit) {
        // beginBroadcast must always be paired with finishBroadcast; the finally block keeps that
        // pairing even when a callback throws.
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0 until count) action(callbacks.getBroadcastItem(i))
        } finally {
            callbacks.finishBroadcast()
        }
    }

    companion object {
        const val ACTION_CLOSE = "com.cold.ssr.CLOSE"
        const val ACTION_STOP = "com.af.vpn.STOP"
        const val EXTRA_NAME = "name"
    }
}
