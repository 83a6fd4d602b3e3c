/*
 * Stores the connect expiry time and the overlay flag in the private "rocket_prefs" file. Saving a
 * non-zero expiry also schedules msg_app_vpn_connect_expire on the main looper for that moment, so
 * the expiry is both kept across restarts and signalled live while the process runs.
 */
package onetap.easy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import appli.tap.one.easyy.R;
import dalnerex.base.app.AppContext;

/**
 * Stores the connect expiry time and the overlay flag.
 */
public class RocketSharedPrefManager {
    private static final String KEY_EXPIRE = "connect_expire_time";
    private static final String KEY_OVERLAY = "overlay_flag";
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RocketSharedPrefManager(Context context) {
        prefs = context.getSharedPreferences("rocket_prefs", Context.MODE_PRIVATE);
    }

    public long connectExpireTime() {
        // 0 means no expiry has been stored or it was cleared.
        return prefs.getLong(KEY_EXPIRE, 0L);
    }

    /**
     * A non-zero expiry also posts msg_app_vpn_connect_expire with that time to the app when the
     * time comes; the app ignores it if the expiry has changed since.
     */
    public void saveConnectExpireTime(long expireTime) {
        // apply updates memory at once and writes to disk asynchronously, so a read right after
        // this sees the new value.
        prefs.edit().putLong(KEY_EXPIRE, expireTime).apply();
        // Saving 0 clears the expiry and schedules nothing; a message posted by an earlier save is
        // not cancelled here.
        if (expireTime == 0L) return;
        // Each save adds its own post and never removes earlier ones, so after several saves
        // several messages arrive, each carrying its own time.
        handler.postDelayed(() -> AppContext.getAppInstance()
                        .sendMessage(new AppMessage(R.id.msg_app_vpn_connect_expire, expireTime)),
                Math.max(0L, expireTime - System.currentTimeMillis()));
    }

    public boolean overlayFlag(boolean defaultValue) {
        // The caller's default is returned until a flag has been saved.
        return prefs.getBoolean(KEY_OVERLAY, defaultValue);
    }

    public void saveOverlayFlag(boolean flag) {
        prefs.edit().putBoolean(KEY_OVERLAY, flag).apply();
    }
}
