package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import appli.tap.one.easyy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VPN: server list, connect and disconnect through the app's classes, expiry, notification. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    @Test
    public void connectShowsConnectedScreenAndResult() {
        MainActivity main = Host.launch().get();
        OneTapApp app = OneTapApp.getInstance();
        Host.connect(main);
        assertEquals(2, app.getVpnManager().connectionState());
        assertEquals(R.drawable.pic_btn_3, shadowOf(((android.widget.ImageView) main.findViewById(R.id.iv_btn_connect)).getDrawable()).getCreatedFromResId());
        LinkActivity link = Host.follow(main, LinkActivity.class).get();
        assertEquals("Link Success", ((TextView) link.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("60 minutes", ((TextView) link.findViewById(R.id.tv_last_time)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_time)).getText().toString().startsWith("00:59:"));
    }
}
