/*
 * Shows the about screen: it fills in the app name, the version from AppUtil, and the privacy and
 * terms labels, then wires their clicks. Most views share the single onClick handler, while the
 * feedback view gets its own lambda that launches a mail intent. Privacy and terms both open
 * ProtocolActivity, told apart only by an extra. Taps on the hidden view add to a companion
 * counter that eventually sets a "dev" preference. The remaining base-class hooks are left empty.
 */
package com

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import appli.tap.one.easyy.R
import com.onetap.base.BaseVpnActivity
import onetap.easy.AppUtil
import onetap.easy.CorTaskSign
import onetap.easy.MessageEvent
import onetap.easy.SharedPrefs

class AboutActivity : BaseVpnActivity(), View.OnClickListener {

    companion object {
        /**
         * Kept in the companion object, so the count is shared by every instance in the process
         * and survives the activity being recreated; nothing resets it.
         */
        private var clickCount = 0
    }

    fun sendFeedbackEmail() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:feedback@mail.example")
            putExtra(Intent.EXTRA_SUBJECT, "Feedback")
        }
        // startActivity throws when no app handles the mailto intent; catching it keeps the screen
        // open and only logs the trace.
        try {
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Ten taps on the hidden view set the "dev" flag
    fun onHideTap() {

        clickCount++;
        // From the tenth tap onward, each further tap writes the same flag again.
        if ((clickCount >= 10)) {
            SharedPrefs.putBoolean("dev", true)

        }
    }


    override fun initView() {
        findViewById<TextView>(R.id.about_us_name).apply {
            setText(R.string.app_name)

        }

        findViewById<TextView>(R.id.about_us_version).apply {
            // A version name of "1.2" is shown as "Version:1.2", with no space after the colon.
            text = "Version:".plus(AppUtil.getVersionName())
        }
        findViewById<TextView>(R.id.tv_privacy).apply {
            text = "Privacy Policy"

        }
        findViewById<TextView>(R.id.tv_terms).apply {
            text = "Terms & Conditions"

        }
        findViewById<View>(R.id.common_back).setOnClickListener(this)
        findViewById<View>(R.id.hide).setOnClickListener(this)
        findViewById<View>(R.id.about_us_version).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy).setOnClickListener(this)
        findViewById<View>(R.id.tv_terms).setOnClickListener(this)

        findViewById<AppCompatTextView>(R.id.tv_feedback).setOnClickListener {
            sendFeedbackEmail()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.common_back -> finish()
            R.id.hide -> onHideTap()
            R.id.tv_privacy -> {
                startActivity(Intent(this, ProtocolActivity::class.java))
            }

            // Privacy starts ProtocolActivity with no extra, while terms pass PROTOCOL_TYPE 1 so
            // the target can tell the two apart.
            R.id.tv_terms -> {
                val intent = Intent(this@AboutActivity, ProtocolActivity::class.java)
                intent.putExtra("PROTOCOL_TYPE", 1)
                startActivity(intent)
            }

        }
    }

    override fun initData() {

    }

    override fun handleTaskSign(corTaskSign: CorTaskSign) {
    }

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun onAdMessage(id: Int, sceneName: String) {
    }

    override fun onMessageEvent(event: MessageEvent) {
    }
}
