/*
 * Receives traffic stats from the VPN service's callback binder and rewrites the owning
 * notification's text with formatted rates and totals, then reposts it through
 * startForegroundNotification.
 */
package com.af.vpn

import onetap.easy.TrafficCallback
import onetap.easy.TrafficFormat
import java.util.Locale

class TrafficListener(private val notification: ShadowsocksNotification) : TrafficCallback.Stub() {
    override fun onTrafficUpdated(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {
        val tx = TrafficFormat.format(txRate)
        val rx = TrafficFormat.format(rxRate)
        // Both texts take the send rate, receive rate, send total and receive total in that order;
        // the expanded text formats them with Locale.ENGLISH.
        notification.builder.setContentText(notification.service.getString(R.string.stat_summary, tx, rx, TrafficFormat.format(txTotal), TrafficFormat.format(rxTotal)))
        notification.bigTextStyle.bigText(String.format(Locale.ENGLISH, notification.service.getString(R.string.stat_summary), tx, rx, TrafficFormat.format(txTotal), TrafficFormat.format(rxTotal)))
        notification.startForegroundNotification()
    }

    /**
     * State changes are ignored.
     */
    override fun onStateChanged(state: Int, profileName: String, msg: String) {

    }
}
