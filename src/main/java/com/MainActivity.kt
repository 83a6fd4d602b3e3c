/*
 * Main screen of a VPN client that connects, disconnects and shows the remaining session time,
 * with ads placed around those steps. A connect tap is debounced, switches to the chosen server,
 * may require an unlock for locked servers, asks for system VPN consent and then starts the
 * service. Connection states arrive as message events and go through onVpnStateChanged, which
 * redraws the button, the server info and the countdown. Ad callbacks (onAdMessage) and timed
 * messages (onDelayedMessage) finish the flows that state handling defers: the connected
 * interstitial, the disconnect interstitial, banner swapping and the add-time reward that extends
 * the stored expiry. The private flags below and the add-time view tag carry state between these
 * separate callbacks.
 */
package com

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import appli.tap.one.easyy.R
import com.onetap.base.BaseVpnActivity
import com.onetap.bean.VpnServerBean
import java.util.concurrent.TimeUnit
import onetap.easy.AdPlace
import onetap.easy.ConnectingDialog
import onetap.easy.CorTaskSign
import onetap.easy.CountryFlags
import onetap.easy.DisconnectDialog
import onetap.easy.ExitAdScene
import onetap.easy.FetchVpnTask
import onetap.easy.MessageEvent
import onetap.easy.PromptDialog
import onetap.easy.TaskCallback
import onetap.easy.TimeUtils
import onetap.easy.ToastUtils
import onetap.easy.UnlockAdScene
import onetap.easy.UnlockServerDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Besides the base activity, it serves as the click, switch, drawer and fetch-task callback; the
 * drawer callbacks and the task's onSuccess/onError do nothing.
 */
class MainActivity : BaseVpnActivity(), DrawerLayout.DrawerListener, View.OnClickListener,
    TaskCallback<Any>, CompoundButton.OnCheckedChangeListener {
    // 1 connecting, 2 connected, 3 disconnecting, 4 disconnected
    private var vpnState = 4
    /**
     * Time of the last accepted connect tap. Rejected taps do not update it, so taps at 10 000 and
     * 11 000 ms ignore the second, and a third at 11 600 ms is accepted.
     */
    private var lastClickTime = 0L
    /**
     * Set when the connected interstitial loads, so the 20 s wait-ad timeout knows not to open
     * LinkActivity a second time.
     */
    private var connectedAdShown = false
    /**
     * Created on first use by the connecting state and reused; updateConnectButton(0) dismisses it
     * and drops the reference.
     */
    private var connectingDialog: ConnectingDialog? = null

    /**
     * One-shot flag: when set, the next onCheckedChanged is swallowed and the flag cleared.
     */
    private var suppressSwitchEvent = false
    private var vpnPermissionPending = false
    /**
     * While true, connectSelectedServer skips the locked-server check; the delayed
     * server-disconnect message clears it after stopping the VPN.
     */
    private var serverDisconnecting = false
    /**
     * Marks a start made from this screen, so the connected state decides on the connected ad only
     * once per start; a connection found in place at launch shows no ad.
     */
    private var vpnStartPending = false
    /**
     * While paused, updateCountdown returns at once and so stops rescheduling its 1 s tick;
     * onResume restarts it.
     */
    private var isPaused = false
    /**
     * Server picked but waiting on an unlock; applied with switchVpnBean by the reward handler or
     * by connectSelectedServer.
     */
    private var selectedServer: VpnServerBean? = null
    /**
     * Set when the wait-ad timeout opens LinkActivity without the connected ad; cleared by any
     * interstitial load or by all CONNECTED loads failing.
     */
    private var connectAdPending = false
    /**
     * Limits the PromptDialog in onServiceReady to one showing per activity instance.
     */
    private var permissionRequested = false

    @SuppressLint("CutPasteId")
    override fun initView() {
        findViewById<AppCompatImageView>(R.id.iv_menu).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_trigger).setOnClickListener(this)
        checkServerList()
        refreshSelectedServer()

        // The banner's load result comes back as msg_ad_common_scene_loaded, which places it
        // through showTopBannerAd.
        if (!imContext.isPro()) AdPlace.MAIN_BANNER.adScene.load(false)

        onVpnStateChanged(imContext.getVpnManager().connectionState())

        findViewById<AppCompatImageView>(R.id.iv_menu).setOnClickListener(this)

        // This activity is the callback; only a finish with task name "fetch_vpn" is acted on.
        FetchVpnTask(this, imContext.getTaskScope()).execute(null)

        findViewById<RelativeLayout>(R.id.layout_server).setOnClickListener {
            openActivity(ServerListActivity::class.java)
        }
        findViewById<AppCompatImageView>(R.id.iv_btn_connect).setOnClickListener { tryConnect() }
        findViewById<AppCompatImageView>(R.id.iv_severs).setOnClickListener {
            openActivity(ServerListActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.layout_add_time).setOnClickListener { handleAddTimeClick() }
        // Tag 0 means the add-time button is idle and may request an ad.
        findViewById<RelativeLayout>(R.id.layout_add_time).tag = 0
        findViewById<FrameLayout>(R.id.layout_boost).setOnClickListener { openSpeedBoost() }
        // Starts an endless scale pulse on the trigger icon.
        startPulseAnimation(findViewById(R.id.iv_trigger))
    }

    // 检查本地vpn服务器列表是否为空
    private fun checkServerList() {
        OneTapApp.getInstance().vpnCache.allVpnServerList.isEmpty()
    }

    private fun handleAddTimeClick() {
        // When not connected, the add-time button acts as a connect tap instead.
        if (vpnState != 2) tryConnect() else {
            // A tag of 1 means an add-time ad is in progress or cooling down. It is reset to 0 by
            // the 10 s load timeout, a failed load or, after the ad, the end of the wait countdown.
            if (findViewById<RelativeLayout>(R.id.layout_add_time).tag != 1) {
                AdPlace.ADD_TIME_2.requestAd()
                findViewById<RelativeLayout>(R.id.layout_add_time).tag = 1
                findViewById<ProgressBar>(R.id.pb_ad_load_add_time).visibility = View.VISIBLE
                // If no close event arrives first, this message resets the tag and spinner after
                // 10 s.
                sendDelayedMessage(10000L, R.id.action_delay_for_add_time_load)
            }
        }
    }

    private fun tryConnect() {
        // Debounce: taps less than 1500 ms after the last accepted one are dropped.
        if (System.currentTimeMillis() - lastClickTime < 1500) return
        // No taps are accepted while connecting (1) or disconnecting (3).
        if (vpnState == 1 || vpnState == 3) return
        lastClickTime = System.currentTimeMillis()

        // When connected, the dialog's confirmation returns as msg_disconnect_confirm, which leads
        // to disconnectWithAd.
        if (imContext.isVpnConnected()) DisconnectDialog(this).show() else connectSelectedServer()
    }

    private fun connectSelectedServer() {
        // The pending server is switched in first, so the locked check below looks at it and not
        // at the previous server.
        if (selectedServer != null) {
            imContext.getVpnManager().switchVpnBean(selectedServer!!)
        }

        // Locked servers need an unlock for non-pro users. The check is skipped while a connection
        // is already in progress, a server disconnect is pending or the unlock reward was earned.
        if (imContext.getVpnManager().currentVpnBean.isVip && !imContext.isPro() && !imContext.isVpnConnecting() && !serverDisconnecting && !imContext.isConnectFlag()) {
            // Kept so that the unlock reward or the unlock-close handler can switch to it and
            // connect.
            selectedServer = imContext.getVpnManager().currentVpnBean
            UnlockServerDialog(this, imContext.getVpnManager().currentVpnBean).show()
        } else {
            startVpnIfReady()
        }
    }

    private fun startVpnIfReady() {
        // When the VPN service is not bound, the request goes no further.
        if (imContext.getVpnManager().isServiceBound()) {
            requestVpnPermission()
        }
    }

    private fun requestVpnPermission() {
        // A null prepare intent means consent is already granted; the handler is then called
        // directly with RESULT_OK, so both paths start the VPN from the same place.
        val intent = imContext.getVpnManager().getPrepareIntent()
        if (intent != null) {
            // Stays true until the connected state or a declined consent clears it, so onResume
            // skips its refresh while the consent screen is up and until the tunnel comes up.
            vpnPermissionPending = true
            startActivityForResult(intent, 1)
        } else {
            onActivityResult(1, Activity.RESULT_OK, null)
        }
    }

    private fun startVpnService() {
        try {
            // Set before starting, so the connected state (2) knows this start came from here and
            // handles the connected ad.
            vpnStartPending = true
            imContext.getVpnManager().startVpn()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disconnectWithAd() {
        if (imContext.isVpnConnected()) {
            // With the ad ready, the VPN is stopped only once the ad closes
            // (msg_ad_interstitial_closed); otherwise it stops at once. Nothing happens when not
            // connected.
            if (AdPlace.DISCONNECTED.isReady()) {
                AdPlace.DISCONNECTED.show()
            } else {
                stopVpn()
            }
        }
    }

    private fun stopVpn() {
        // Nothing is stopped unless the service is bound; exceptions from stopVpn are printed and
        // swallowed.
        if (imContext.getVpnManager().isServiceBound()) {
            try {
                imContext.getVpnManager().stopVpn()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the new state first, since the click guards and onResume read vpnState, then redraws
     * for 1 connecting, 2 connected, 3 disconnecting or 4 disconnected.
     */
    private fun onVpnStateChanged(state: Int) {
        val currentServer = imContext.getVpnManager().currentVpnBean
        vpnState = state

        when (state) {
            // connecting
            1 -> {
                updateConnectButton(2)
                findViewById<AppCompatTextView>(R.id.tv_time).visibility = View.GONE
                showConnectingDialog()
            }

            // connected
            2 -> {
                // Preloads the ads needed later on the connected screen: online banner, exit,
                // disconnect and disconnect-ask.
                resetAdScenes()
                vpnPermissionPending = false
                findViewById<AppCompatImageView>(R.id.iv_country).setImageResource(CountryFlags.getFlagRes(currentServer.countryCode))
                findViewById<AppCompatTextView>(R.id.tv_name).text = currentServer.name
                findViewById<AppCompatTextView>(R.id.tv_time).visibility = View.VISIBLE

                if (!AdPlace.REWARD_TIME.isReady()) {
                    AdPlace.REWARD_TIME.adScene.load(false)
                }

                // The ad is ready and the start came from here: show it. Not ready, not pro, start
                // from here: try a load and wait up to 20 s. If no load is started, go straight to
                // LinkActivity. With no pending start, no ad.
                if (AdPlace.CONNECTED.isReady() && vpnStartPending) {
                    vpnStartPending = false
                    AdPlace.CONNECTED.show()
                } else if (!imContext.isPro() && vpnStartPending) {
                    connectedAdShown = false
                    vpnStartPending = false
                    if (AdPlace.CONNECTED.tryLoad(false)) {
                        sendDelayedMessage(20000L, R.id.msg_app_connected_wait_ad)
                        // Returning skips the countdown and button update; the loaded-ad handler
                        // or the 20 s timeout does them later.
                        return
                    } else {
                        // startActivity(intent) uses the activity's own intent property, so
                        // setIntent first makes it the LinkActivity intent.
                        setIntent(Intent(this, LinkActivity::class.java))
                        startActivity(intent)
                    }
                }
                updateCountdown()
                updateConnectButton(0)
            }

            // disconnecting
            3 -> {
                updateConnectButton(1)
                findViewById<AppCompatTextView>(R.id.tv_time).visibility = View.GONE
            }

            // disconnected
            4 -> {
                // Back to disconnected: the offline banner is tried again and the time label
                // hidden.
                AdPlace.MAIN_BANNER.tryLoad(false)
                updateConnectButton(1)
                updateCountdown()
                findViewById<AppCompatImageView>(R.id.iv_btn_connect).setImageResource(R.drawable.pic_btn_0)
                findViewById<AppCompatTextView>(R.id.tv_time).visibility = View.GONE
            }
        }
    }

    // 0 shows the connected image and closes the connecting dialog
    private fun updateConnectButton(connectState: Int) {
        when (connectState) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.iv_btn_connect).setImageResource(R.drawable.pic_btn_3)
                connectingDialog?.dismiss()
                connectingDialog = null
            }
            // Codes 1, 2 and 3 all set the idle image; the connecting state shows the dialog
            // instead.
            1 -> findViewById<AppCompatImageView>(R.id.iv_btn_connect).setImageResource(R.drawable.pic_btn_0)
            2 -> findViewById<AppCompatImageView>(R.id.iv_btn_connect).setImageResource(R.drawable.pic_btn_0)
            3 -> findViewById<AppCompatImageView>(R.id.iv_btn_connect).setImageResource(R.drawable.pic_btn_0)
        }
    }

    /**
     * Remaining time is the stored expiry minus now; expiry at now + 125 000 ms shows
     * formatDuration(125000) and, while connected, queues a 1 s tick that calls back here. At zero
     * or below the label is left as is and no tick is queued. Pro users see no countdown.
     */
    private fun updateCountdown() {
        if (isPaused) return
        if (!imContext.isPro()) {
            val remainingTime = imContext.getSharedPrefManager().connectExpireTime() - System.currentTimeMillis()

            if (!imContext.getVpnManager().currentVpnBean.isVip) {
                if (remainingTime > 0) {
                    findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtils.formatDuration(remainingTime)
                    if (imContext.isVpnConnected()) {
                        // Any queued tick is removed first, so a call from another path does not
                        // leave two ticks running.
                        removeDelayedMessage(R.id.msg_app_vpn_count_down)
                        sendDelayedMessage(1000L, R.id.msg_app_vpn_count_down)
                    }
                }
            } else {
                if (remainingTime > 0) {
                    findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtils.formatDuration(remainingTime)
                    if (imContext.isVpnConnected()) {
                        sendDelayedMessage(1000L, R.id.msg_app_vpn_count_down)
                    }
                }
            }
        }
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent.id) {
            // The event payload is the new state code, 1 to 4.
            R.id.msg_app_vpn_state_update -> onVpnStateChanged(messageEvent.data as Int)
            R.id.msg_app_vpn_list_loaded -> {
                checkServerList()
                refreshSelectedServer()
            }

            R.id.msg_server_select -> {
                // A server may be changed only when fully disconnected (4).
                if (vpnState != 4) {
                    ToastUtils.show("Please stop current vpn server first.")
                    return
                }
                val server = messageEvent.data as VpnServerBean
                // A locked server is not switched in yet; it waits in selectedServer until the
                // unlock flow applies it.
                if (server.isVip) {
                    selectedServer = server
                    UnlockServerDialog(this, server).show()
                } else {
                    // Choosing a free server drops any locked choice still pending.
                    selectedServer = null
                    imContext.getVpnManager().switchVpnBean(server)
                    updateServerInfo()
                }
            }
            R.id.msg_disconnect_confirm -> disconnectWithAd()
            R.id.msg_unlock_dialog_dismiss -> {
                // Closing the unlock dialog resets the screen to disconnected unless a connection
                // is up or in progress.
                if (vpnState != 2 && vpnState != 1) onVpnStateChanged(4)
            }
        }
    }

    private fun updateServerInfo() {
        val countryCode = imContext.getVpnManager().currentVpnBean.countryCode
        findViewById<AppCompatImageView>(R.id.iv_country).setImageResource(CountryFlags.getFlagRes(countryCode))
        findViewById<AppCompatTextView>(R.id.tv_name).text = imContext.getVpnManager().currentVpnBean.name
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // A suppressed change is consumed once, so only the next real toggle acts.
        if (suppressSwitchEvent) {
            suppressSwitchEvent = false
            return
        }

        if (isChecked) {
            tryConnect()
        } else if (imContext.isVpnConnected()) {
            DisconnectDialog(this).show()
        }
    }

    private fun suppressSwitchEvents() {
        suppressSwitchEvent = true
    }

    private fun resetPermissionRequested() {
        permissionRequested = false
    }

    private fun resetAdScenes() {
        AdPlace.MAIN_BANNER_ONLINE.adScene.load(false)
        val exitScene = AdPlace.EXIT_APP.adScene as ExitAdScene
        // The exit ad is loaded only if not already loaded; the other scenes are loaded every
        // time.
        if (!exitScene.isLoaded()) exitScene.load(false)
        AdPlace.DISCONNECTED.adScene.load(false)
        AdPlace.DISCONNECT_ASK.adScene.load(false)
    }

    override fun onTaskStart(corTaskSign: CorTaskSign) {}

    override fun onTaskFinish(corTaskSign: CorTaskSign) {
        // The server list may have changed, so the selection and server info are rebuilt.
        if (corTaskSign.taskName == "fetch_vpn") {
            checkServerList()
            refreshSelectedServer()
        }
    }

    override fun onAdMessage(messageId: Int, sceneKey: String) {
        when (messageId) {
            R.id.msg_ad_interstitial_loaded -> {
                // Any interstitial load clears the pending flag, not only the connected one.
                if (connectAdPending) connectAdPending = false
                when (sceneKey) {
                    AdPlace.CONNECTED.sceneName -> {
                        // This finishes the connected state's deferred work after the early
                        // return: opens LinkActivity with WITH_STATE 0, updates the countdown and
                        // button, and marks the ad as shown so the 20 s timeout does nothing.
                        startActivity(Intent(this, LinkActivity::class.java).apply {
                            putExtra("WITH_IN", true)
                            putExtra("WITH_STATE", 0)
                        })
                        updateCountdown()
                        updateConnectButton(0)
                        connectedAdShown = true
                    }
                }
            }

            R.id.msg_ad_common_scene_loaded -> {
                when (sceneKey) {
                    AdPlace.MAIN_BANNER.sceneName -> showTopBannerAd()
                    AdPlace.MAIN_BANNER_ONLINE.sceneName -> showOnlineBannerAd()
                }
            }

            R.id.msg_ad_unlock_close -> {
                when {
                    // Closing the faster-server unlock ad always connects; closing the
                    // locked-server ad connects only if its reward was earned.
                    sceneKey == AdPlace.UNLOCK_FASTER_SERVER.sceneName -> connectSelectedServer()
                    sceneKey == AdPlace.UNLOCK_SERVER.sceneName -> {
                        val adScene = AdPlace.UNLOCK_SERVER.adScene
                        if (adScene is UnlockAdScene && adScene.isRewardEarned()) connectSelectedServer()
                    }
                }
            }

            R.id.msg_ad_unlock_reward -> {
                if (sceneKey == AdPlace.UNLOCK_SERVER.sceneName && selectedServer != null) {
                    // The reward switches to the waiting locked server and clears it, so it is
                    // applied once.
                    imContext.getVpnManager().switchVpnBean(selectedServer!!)
                    selectedServer = null
                    updateServerInfo()
                }
            }

            R.id.msg_ad_interstitial_all_failed -> {
                when (sceneKey) {
                    AdPlace.ADD_TIME_2.sceneName -> {
                        // All add-time loads failed: back to idle so the button can be tapped
                        // again.
                        findViewById<RelativeLayout>(R.id.layout_add_time).tag = 0
                        findViewById<ProgressBar>(R.id.pb_ad_load_add_time).visibility = View.GONE
                    }
                    AdPlace.CONNECTED.sceneName -> connectAdPending = false
                }
            }

            R.id.msg_ad_interstitial_closed -> {
                when (sceneKey) {
                    AdPlace.DISCONNECTED.sceneName -> {
                        // The fallback disconnect message is cancelled, so LinkActivity opens and
                        // the VPN stops only once.
                        removeDelayedMessage(R.id.action_delay_for_disconnected)
                        val intent = Intent(this, LinkActivity::class.java)
                        intent.putExtra("WITH_IN", true)
                        intent.putExtra("WITH_STATE", 1)
                        startActivity(intent)
                        stopVpn()
                    }
                    AdPlace.ADD_TIME_2.sceneName -> {
                        // The ad came: the tag stays 1 until the wait countdown ends.
                        removeDelayedMessage(R.id.action_delay_for_add_time_load)
                        startAddTimeCountdown()
                        val storage = imContext.getSharedPrefManager()
                        // Adds 600 000 ms (10 minutes) to the stored expiry, not to now; an expiry
                        // 30 s away becomes 630 s away.
                        storage.saveConnectExpireTime(storage.connectExpireTime() + 600000L)
                        findViewById<ProgressBar>(R.id.pb_ad_load_add_time).visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun startAddTimeCountdown() {
        // The wait length in seconds is read from the extra value of the interval ad place.
        val countdownSeconds = AdPlace.FUNCTION_ADD_TIME_INTERVAL.adScene.hmAdUnionPlace.extra.toInt()
        // Emits ticks 0 to countdownSeconds, the first at once and then one per second, handled on
        // the main thread. With 3: ticks 0, 1 and 2 show "Wait 3 s", "Wait 2 s" and "Wait 1 s",
        // and tick 3 restores "Add TIME" and tag 0.
        Observable.intervalRange(0, countdownSeconds + 1L, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<Long> {
            override fun onNext(tick: Long) {
                // Ticks after the activity starts finishing are ignored, so the views are not
                // touched.
                if (isFinishing) return
                if (tick < countdownSeconds) {
                    findViewById<AppCompatTextView>(R.id.tv_time_desc).setTextColor(resources.getColor(R.color.text_gray))
                    findViewById<AppCompatTextView>(R.id.tv_time_desc).text = "Wait ${countdownSeconds - tick} s"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_time_desc).text = "Add TIME"
                    findViewById<RelativeLayout>(R.id.layout_add_time).tag = 0
                    findViewById<AppCompatTextView>(R.id.tv_time_desc).setTextColor(resources.getColor(R.color.app_text_color_normal))
                }
            }
            override fun onComplete() {}
            override fun onError(e: Throwable) {}
            override fun onSubscribe(d: Disposable) {}
        })
    }

    private fun showTopBannerAd() {
        // Only one banner is shown at a time: the online banner is destroyed and removed before
        // the offline one is placed.
        if (findViewById<FrameLayout>(R.id.layout_ad_container_online).childCount > 0) {
            AdPlace.MAIN_BANNER_ONLINE.destroy()
            findViewById<FrameLayout>(R.id.layout_ad_container_online).removeAllViews()
        }

        // An offline banner already in place is kept, so repeated load events do not stack views.
        if (findViewById<FrameLayout>(R.id.layout_ad_container).childCount > 0) return

        findViewById<FrameLayout>(R.id.layout_ad_container).removeAllViews()
        val adView = AdPlace.MAIN_BANNER.adScene.getAdView()
        // The layout transition animates the banner's insertion.
        findViewById<FrameLayout>(R.id.layout_ad_container).layoutTransition = LayoutTransition()
        findViewById<FrameLayout>(R.id.layout_ad_container).addView(adView)
    }

    private fun showOnlineBannerAd() {
        // Mirrors showTopBannerAd: the offline banner is removed and the online one placed once.
        if (findViewById<FrameLayout>(R.id.layout_ad_container).childCount > 0) {
            AdPlace.MAIN_BANNER.destroy()
            findViewById<FrameLayout>(R.id.layout_ad_container).removeAllViews()
        }
        if (findViewById<FrameLayout>(R.id.layout_ad_container_online).childCount > 0) return

        findViewById<FrameLayout>(R.id.layout_ad_container_online).removeAllViews()
        val adView = AdPlace.MAIN_BANNER_ONLINE.adScene.getAdView()
        findViewById<FrameLayout>(R.id.layout_ad_container_online).layoutTransition = LayoutTransition()
        findViewById<FrameLayout>(R.id.layout_ad_container_online).addView(adView)
    }

    override fun onDelayedMessage(messageId: Int) {
        when (messageId) {
            R.id.msg_app_connected_wait_ad -> {
                // 20 s passed with the tunnel up and no connected ad loaded: the button is
                // completed and LinkActivity opens with WITH_IN false, and the pending flag is
                // set.
                if (imContext.isVpnConnected() && !connectedAdShown) {
                    connectAdPending = true
                    updateConnectButton(0)
                    setIntent(Intent(this, LinkActivity::class.java))
                    intent.putExtra("WITH_IN", false)
                    startActivity(intent)
                }
            }

            R.id.msg_app_vpn_count_down -> updateCountdown()

            R.id.msg_app_server_disconnect_delay -> {
                // The VPN is stopped before the flag is cleared, so connectSelectedServer keeps
                // skipping the unlock check until then.
                stopVpn()
                serverDisconnecting = false
            }

            R.id.msg_app_vpn_switch_connnect_delay -> {
                // Re-requests consent, and through it the start, only once the service is bound.
                if (imContext.getVpnManager().isServiceBound()) requestVpnPermission()
            }

            R.id.action_delay_for_disconnected -> {
                // Does the same as closing the disconnect ad: opens LinkActivity with WITH_STATE 1
                // and stops the VPN.
                val intent = Intent(this, LinkActivity::class.java)
                intent.putExtra("WITH_IN", true)
                intent.putExtra("WITH_STATE", 1)
                startActivity(intent)
                stopVpn()
            }

            R.id.action_delay_for_add_time_load -> {
                // The add-time ad neither loaded nor closed within 10 s: back to idle.
                findViewById<RelativeLayout>(R.id.layout_add_time).tag = 0
                findViewById<ProgressBar>(R.id.pb_ad_load_add_time).visibility = View.GONE
            }
        }
    }

    private fun startPulseAnimation(target: View): AnimatorSet {
        // Over 1000 ms the width goes 1 to 1.1 to 1 and the height 1 to 1.05 to 1, repeating
        // forever; the set's interpolator and duration apply to both animators.
        val scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f)
        val scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.05f, 1f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        return AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 1000
            start()
        }
    }

    private fun showConnectingDialog() {
        // The dialog is reused across connecting states until updateConnectButton(0) drops it.
        if (connectingDialog == null) connectingDialog = ConnectingDialog(this)
        connectingDialog?.show()
    }

    private fun openSpeedBoost() {
        // Speed boost needs a connection; otherwise the tap goes to tryConnect.
        if (vpnState != 2) {
            tryConnect()
            return
        }
        val intent = Intent(this, SpeedBoostActivity::class.java)
        intent.putExtra("ACTION", 0)
        startActivity(intent)
    }

    private fun openTriggerActivity() {
        openActivity(TriggerActivity::class.java)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Runs before onCreate, so the VPN manager is set up with the application context before
        // initView reads its state.
        newBase.applicationContext.initVpnManager()
    }

    private fun Context.initVpnManager() {
        OneTapApp.getInstance().getVpnManager().init(this)
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the early returns so updateCountdown is allowed again in every case.
        isPaused = false
        if (imContext.isPro()) return

        // While the consent screen is up or the tunnel is still starting, nothing is refreshed.
        if (vpnPermissionPending) return

        if (vpnState == 1 || vpnState == 3) return

        // Restarts the countdown tick that stopped while paused.
        if (imContext.isVpnConnecting() || imContext.isVpnConnected()) updateCountdown()

        val exitScene = AdPlace.EXIT_APP.adScene as ExitAdScene
        if (!exitScene.isLoaded()) exitScene.load(false)
    }

    override fun initData() {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onClick(v: View) {
        // Only the menu and trigger icons route here; the other controls use their own lambdas.
        when (v.id) {
            R.id.iv_menu -> {
                openActivity(AboutActivity::class.java)
            }

            R.id.iv_trigger -> openTriggerActivity()

            else -> {}
        }
    }

    private fun refreshSelectedServer() {
        // Picks the last server marked selected, or a default VpnServerBean if none is marked or
        // the list is empty, then switches to it and redraws.
        val server = OneTapApp.getInstance().vpnCache.allVpnServerList.lastOrNull { it.isSelected }
            ?: VpnServerBean()
        imContext.getVpnManager().switchVpnBean(server)
        updateServerInfo()
    }

    override fun onSuccess(result: Any) {}

    override fun onError(message: String) {}
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onPause() {
        super.onPause()
        isPaused = true;
    }

    /**
     * Request code 1 is the VPN consent screen, whether launched for real or called directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A declined consent starts nothing and lets onResume refresh again.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) startVpnService() else vpnPermissionPending = false
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun onServiceReady() {
        super.onServiceReady()
        // The prompt appears at most once per activity instance, and not at all when
        // shouldSkipPrompt is true.
        if (shouldSkipPrompt()) return
        if (!permissionRequested) {
            permissionRequested = true
            PromptDialog(this).show()
        }
    }
}
