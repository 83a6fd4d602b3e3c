/*
 * Keeps a foreground notification for a VPN service and switches its priority and live traffic
 * updates with screen and lock state. Construction builds the channel and builder, applies the
 * current screen state with force, and then registers a receiver for screen on and off events. A
 * user-present action is added to that receiver when lock-screen display is requested and
 * LockScreenPolicy.isRestricted() is true. Screen-on registers TrafficListener with the service's
 * callback binder so traffic stats refresh the notification, and screen-off unregisters it. stop
 * must be called to release the receiver and remove notification id 1.
 */
package com.af.vpn

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.os.RemoteException
import androidx.core.app.NotificationCompat
import onetap.easy.LockScreenPolicy
import onetap.easy.TrafficCallback

class ShadowsocksNotification(internal val service: Service, private val profileName: String, private val showOnLockScreen: Boolean = false) {
    /**
     * lateinit, set by initBuilder, which init calls before building bigTextStyle from it.
     */
    internal lateinit var builder: NotificationCompat.Builder

    /**
     * A lazy delegate, so the listener is created only when statsListener is first read.
     */
    private val statsListenerLazy = lazy { TrafficListener(this) }

    private val powerManager = service.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val keyguardManager = service.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Starts true, so a first updateForeground(false, ...) counts as a change, lowers the priority
     * and reposts.
     */
    private var foreground = true
    /**
     * True while statsListener is registered; unregisterCallbackIfRegistered uses it to avoid a
     * second unregister.
     */
    private var screenOn = false
    /**
     * Nullable so stop can unregister it once and drop the reference.
     */
    private var screenReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onScreenAction(intent.action)
    }

    internal val bigTextStyle: NotificationCompat.BigTextStyle

    /**
     * The builder must exist before bigTextStyle. updateScreenState passes force, so the first
     * state is applied even before the service reports connected.
     */
    init {
        initBuilder()
        bigTextStyle = NotificationCompat.BigTextStyle(builder)
        updateScreenState()
        registerScreenReceiver(service, showOnLockScreen)
    }

    fun stop() {
        // If stop runs twice, the null check skips a second unregister.
        screenReceiver?.let {
            service.unregisterReceiver(it)
            screenReceiver = null
        }
        unregisterCallbackIfRegistered()
        // stopForeground(true) removes the notification, and cancel uses the same id 1 that
        // startForegroundNotification posts.
        service.stopForeground(true)
        notificationManager.cancel(1)
    }

    val statsListener: TrafficListener by statsListenerLazy
    /**
     * Falls back to 0 when the service is not a BaseVpnService, which makes unforced screen events
     * return early.
     */
    val connectionState: Int get() = (service as? BaseVpnService)?.connectionState() ?: 0

    fun initBuilder() {
        // Channels exist only from API 26; minimum importance and a null sound keep the
        // notification silent.
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel("v_net_status", "Speed", NotificationManager.IMPORTANCE_MIN)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }
        builder = NotificationCompat.Builder(service, "v_net_status")
                .setWhen(0)
                .setTicker(service.getString(R.string.forward_success))
                .setContentTitle(profileName)
                .setSmallIcon(R.drawable.ic_notify_logo)
        builder.addAction(R.drawable.ic_navigation_close,
                service.getString(R.string.stop), PendingIntent.getBroadcast(service, 0,
            Intent("com.cold.ssr.CLOSE"), 0))
    }

    fun updateScreenState() {
        // Current screen state comes from PowerManager.isInteractive and is always applied with
        // force.
        onScreenAction(if (powerManager.isInteractive) Intent.ACTION_SCREEN_ON else Intent.ACTION_SCREEN_OFF, true)
    }

    fun registerScreenReceiver(service: Service, showOnLockScreen: Boolean) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        if (showOnLockScreen && LockScreenPolicy.isRestricted()) filter.addAction(Intent.ACTION_USER_PRESENT)
        service.registerReceiver(this.screenReceiver, filter)
    }

    @Throws(RemoteException::class)
    fun registerCallback(callback: TrafficCallback) {
        (service as? BaseVpnService)?.callbackBinder()?.registerCallback(callback)
    }

    fun updateForeground(foreground: Boolean, force: Boolean) {
        // Reposts only when the foreground value changes, unless force is set; foreground uses
        // PRIORITY_LOW and background uses PRIORITY_MIN.
        if (this.foreground != foreground) {
            this.foreground = foreground
            builder.setPriority(if (foreground) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_MIN)
            startForegroundNotification()
        } else if (force) startForegroundNotification()
    }

    fun startForegroundNotification() = service.startForeground(1, builder.build())


    fun unregisterCallbackIfRegistered() {
        if (screenOn) {
            try {
                unregisterCallback(statsListener)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            screenOn = false
        }
    }

    @Throws(RemoteException::class)
    fun unregisterCallback(callback: TrafficCallback) {
        (service as? BaseVpnService)?.callbackBinder()?.unregisterCallback(callback)
    }

    fun onScreenAction(action: String?, force: Boolean = false) {
        // Evaluates as (!force && connectionState != 2) || action == null, so unforced events are
        // ignored unless connected, and a null action always returns.
        if (!force && connectionState != 2 || action == null) return
        when (action) {
            Intent.ACTION_SCREEN_ON -> {
                // After screen-on, low priority applies only when lock-screen display is
                // requested, the policy is restricted and the keyguard is unlocked.
                updateForeground(showOnLockScreen && LockScreenPolicy.isRestricted() && !keyguardManager.isKeyguardLocked, force)
                try {
                    registerCallback(statsListener)
                } catch (ignored: RemoteException) {
                }
                screenOn = true
            }
            Intent.ACTION_SCREEN_OFF -> {
                updateForeground(showOnLockScreen && !LockScreenPolicy.isRestricted(), force)
                unregisterCallbackIfRegistered()
            }
            // Unlocking always switches to low priority.
            Intent.ACTION_USER_PRESENT -> updateForeground(true, force)
        }
    }
}
