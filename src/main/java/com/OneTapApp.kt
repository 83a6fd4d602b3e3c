/*
 * Keeps a connection-expiry timestamp in RocketSharedPrefManager and drives it from ad rewards,
 * subscription checks and VPN state messages. initApp sets the TextDecoder shift, then runs its
 * remaining setup only in the main process: app initialisation, VpnCache, the VPN list load, the
 * "ad_m" ads module, billing, and AppOpenManager. handleAdEvent and handleAppEvent receive
 * incoming events. Connecting sets the expiry to now plus the server's connect minutes, and
 * rewards push it later. An expire message that matches the stored value stops the VPN. Byte
 * counters and connectFlag are plain fields, exposed through getters and the getInstance accessor.
 */
package com

import android.content.Context
import android.content.Intent
import androidx.multidex.MultiDex
import appli.tap.one.easyy.R
import com.android.billingclient.api.BillingClient
import dalnerex.ad.AdsModule
import dalnerex.base.app.AppContext
import onetap.easy.AdEvent
import onetap.easy.AppBeanManager
import onetap.easy.AppInitializer
import onetap.easy.AppMessage
import onetap.easy.Base64Codec
import onetap.easy.BaseBeanManager
import onetap.easy.BillingHelper
import onetap.easy.BillingListener
import onetap.easy.CorTaskSign
import onetap.easy.IntervalTracker
import onetap.easy.ModuleRoute
import onetap.easy.OverlayPermission
import onetap.easy.ProcessChecker
import onetap.easy.ResultCallback
import onetap.easy.RewardType
import onetap.easy.RocketSharedPrefManager
import onetap.easy.SharedPrefs
import onetap.easy.TextDecoder
import onetap.easy.VpnCache
import onetap.easy.VpnListLoader
import onetap.easy.VpnManager

class OneTapApp : AppContext(), ResultCallback<Any> {
    /**
     * Assigned in initPrefManager; getSharedPrefManager dereferences it with !!, so it must be set
     * before any preference access.
     */
    private var appBeanManager: AppBeanManager? = null
    /**
     * Set true by an UNLOCK_SERVER reward and reset to false once the VPN reports connection state
     * 2.
     */
    private var connectFlag = false
    private var downloadBytes = 0L
    private var uploadBytes = 0L
    /**
     * lateinit and assigned only in initApp on the main process, so reading it before then, or in
     * another process, throws.
     */
    lateinit var vpnCache: VpnCache
    private var vpnManager: VpnManager? = null


    override fun initPrefManager(): BaseBeanManager {
        appBeanManager = AppBeanManager(this)
        return appBeanManager!!
    }

    override fun onCreate() {
        super.onCreate()
        // Secondary processes skip the reset; in the main process the stored expiry is cleared to
        // 0 on every start.
        if (!ProcessChecker.isMainProcess()) return
        getSharedPrefManager().saveConnectExpireTime(0)
    }

    @Throws(Exception::class)
    override fun initApp() {
        // The shift is set before the main-process check, so every process decodes text with the
        // same negated charShift().
        TextDecoder.setShift(-charShift())
        if (!ProcessChecker.isMainProcess()) return
        AppInitializer.getInstance().initialize(this, false)
        super.initApp()
        vpnCache = VpnCache()
        VpnListLoader(this).load(null)
        initAds()
        AppOpenManager(this)
    }


    override fun isSubscribed(): Boolean {
        return super.isSubscribed()
    }

    override fun setSubscribed(subscribed: Boolean) {
        super.setSubscribed(subscribed)
    }

    override fun configFragStack(): ArrayList<ModuleRoute> {
        val fragRoutesList = arrayListOf<ModuleRoute>()

        // setLazyInit(false) asks for eager creation; getAdsModule looks the module up by the same
        // "ad_m" key, so both strings must stay equal.
        fragRoutesList.add(ModuleRoute("ad_m", AdsModule(this, "ad_m")).apply {
            this.setLazyInit(false)
        })

        return fragRoutesList
    }


    fun getAdsModule(): AdsModule {
        // Throws ClassCastException if the route registered under "ad_m" is not an AdsModule.
        return getModule("ad_m") as AdsModule
    }


    fun initAds() {
        val adsModule = getAdsModule()

        val adsParams = AdsModule.Params()
            .appKey("otvp")
            .cloudUrl(getCloudUrl())
            .channel("111")
            .offset(-charShift())
            .testMode(false)
            .enabled(true)
        adsParams.admobAppId("ca-app-pub-0000000000000000~0000000000")
        adsModule.configure(adsParams)
        // The billing listener is installed before the "subs" query is issued, so the query has a
        // receiver for its result.
        initSubscription()
        BillingHelper.query("subs")


    }

    private fun initSubscription() {
        BillingHelper.setListener(object : BillingListener {
            override fun onSetupFinished(billingClient: BillingClient) {
            }

            override fun onDisconnected() {
            }

            override fun onPurchaseFailed() {
            }

            override fun onPurchaseCanceled() {
            }

            override fun onResponse(code: Int) {
            }

            // The flag is stored before the message is sent, so isSubscribed and isPro already
            // reflect it; the subscription-on message goes out only for true.
            override fun onSubscribeChecked(subscribe: Boolean) {
                setSubscribed(subscribe)
                if (subscribe)
                    sendMessageId(R.id.msg_app_subscription_on)
                onSubscriptionUpdated()
            }
        })
    }

    override fun onRequestStart() {
    }

    override fun onRequestFinish() {
    }

    override fun onResult(t: Any) {
    }

    override fun onAppReady() {
    }

    override fun onError(err: String) {
    }

    fun onSubscriptionUpdated() {
    }

    override fun handleAdEvent(adEvent: AdEvent) {
        if (adEvent.what() == R.id.msg_ad_unlock_reward) {
            // Reward keys are compared as strings through obj().toString(); an unlock reward
            // resets the stored expiry to 0 instead of extending it.
            if (adEvent.obj().toString() == RewardType.UNLOCK_SERVER.key()) {
                connectFlag = true
                getSharedPrefManager().saveConnectExpireTime(0L)
            } else if (adEvent.obj().toString() == RewardType.REWARD_TIME_DO.key()) {
                val bean = getVpnManager().currentVpnBean
                val prefManager = getSharedPrefManager()
                // Adds the current server's reward minutes to the stored expiry, for example 30
                // minutes adds 1,800,000 ms.
                prefManager.saveConnectExpireTime(prefManager.connectExpireTime() + bean.rewardMinutes() * 60 * 1000)
            }
        } else if (adEvent.what() == R.id.msg_ad_in_reward_reward) {
            val bean = getVpnManager().currentVpnBean
            val prefManager = getSharedPrefManager()
            prefManager.saveConnectExpireTime(prefManager.connectExpireTime() + bean.rewardMinutes() * 60 * 1000)
        }
    }

    override fun handleAppEvent(event: AppMessage) {
        when (event.what()) {

            R.id.msg_app_overlay_permission_delay -> {
                if (OverlayPermission.canDraw(this)) {

                    if (getSharedPrefManager().overlayFlag(true)) {
                        getSharedPrefManager().saveOverlayFlag(true)
                    }
                }
            }
            R.id.msg_app_main_func_interval -> {
                // obj must be a String or the cast throws.
                IntervalTracker.getInstance().mark(event.obj() as String, false)
            }

            R.id.msg_base_app_on_start ->
                if (!SplashActivity.isShowing()) {
                    val intent = Intent(this, OpenActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    startActivity(intent)
                }

            R.id.msg_app_vpn_state_update -> {
                // Code 2 is the same value isVpnConnected checks; code 4 clears the stored expiry.
                when (event.obj() as Int) {
                    // connected: start the expiry countdown
                    2 -> {
                        // For example, 60 minutes becomes 3,600,000 ms after now.
                        val minutes = getVpnManager().currentVpnBean.connectMinutes()
                        val expireTime = minutes * 60 * 1000
                        val connectExpireTime = expireTime + System.currentTimeMillis()
                        getSharedPrefManager().saveConnectExpireTime(connectExpireTime)
                        // CONNECTED_TIME records the raw connect moment, separate from the
                        // computed expiry.
                        SharedPrefs.putLong("CONNECTED_TIME", System.currentTimeMillis())
                        connectFlag = false
                    }
                    4 -> {
                        getSharedPrefManager().saveConnectExpireTime(0)
                    }
                }

            }

            R.id.msg_app_vpn_connect_expire -> {
                // The message carries the expiry it was scheduled for. The VPN stops only when
                // that equals the value stored now, so a timer that a reward or reconnect has
                // since replaced does nothing. For example, if the stored value has moved from T
                // to T+1,800,000, a message carrying T is ignored.
                val expireTime = getSharedPrefManager().connectExpireTime()
                val expireTimeMs = event.obj()
                if (expireTimeMs is Long) {
                    if (expireTime == expireTimeMs && isVpnConnected()) {
                        try {
                            // Failures while stopping are printed and swallowed so event handling
                            // carries on.
                            getVpnManager().stopVpn()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun onStartCorTask(task: CorTaskSign) {
        // Only the "loadvpn" task posts the list-loaded message, with a null payload.
        if (task.taskName == "loadvpn")
            sendMessage(AppMessage(R.id.msg_app_vpn_list_loaded, null))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super.attachBaseContext so the base context exists when secondary dex files
        // are loaded.
        MultiDex.install(this)
    }

    // Base64-decode, then shift every char back by charShift()
    fun getCloudUrl(): String {
        val code = "Ul5eWl0kGRlhUlNdVU9jVlZLTBhdHRhfXRdPS11eFxwYS1dLZFlYS2FdGE1ZVxlZWE9eS1pgWlgZWV5gWg=="
        val map = Base64Codec.decode(code)
        val build = StringBuilder()
        val dec = String(map)
        dec.forEach {
            build.append(it - charShift())
        }
        return build.toString()
    }

    /**
     * Decodes its encoded constant with the same steps as getCloudUrl.
     */
    fun getVpnDomain(): String {
        val code =
            "Ul5eWl0kGRlhUlNdVU9jVlZLTBhdHRhfXRdPS11eFxwYS1dLZFlYS2FdGE1ZVxlZWE9eS1pgWlgZWV5gWklW"
        val map = Base64Codec.decode(code)
        val build = StringBuilder()
        val dec = String(map)
        dec.forEach {
            build.append(it - charShift())
        }
        return build.toString()
    }

    fun getSharedPrefManager(): RocketSharedPrefManager {
        // Throws NullPointerException if initPrefManager has not run yet.
        return appBeanManager!!.rocketSharedPrefManager
    }

    fun getDownloadBytes() = downloadBytes
    /**
     * Both the reset and the setter pass the new value to the same hook.
     */
    fun resetDownloadBytes() {
        downloadBytes = 0
        onDownloadBytesSet(downloadBytes)
    }

    fun setDownloadBytes(downloadBytes: Long) {
        this.downloadBytes = downloadBytes
        onDownloadBytesSet(downloadBytes)
    }

    fun getUploadBytes() = uploadBytes

    fun setUploadBytes(uploadBytes: Long) {
        this.uploadBytes = uploadBytes
        onUploadBytesSet(uploadBytes)
    }

    fun onUploadBytesSet(uploadBytes: Long) {
    }

    fun onDownloadBytesSet(downloadBytes: Long) {
    }


    fun getVpnManager(): VpnManager {
        // Created on first call and reused afterwards.
        if (vpnManager == null) {
            vpnManager = VpnManager()
        }
        return vpnManager!!
    }

    /**
     * These read the field directly rather than calling getVpnManager, so they throw if
     * getVpnManager has never been called.
     */
    fun isVpnConnected(): Boolean = vpnManager!!.connectionState() == 2
    fun isVpnConnecting(): Boolean = vpnManager!!.connectionState() == 1
    fun isConnectFlag() = this.connectFlag
    fun isPro() = isSubscribed()

    companion object {
        @JvmStatic
        fun getInstance(): OneTapApp {
            // The cast assumes the registered application instance is this class.
            return AppContext.getAppInstance() as OneTapApp
        }
    }
}
