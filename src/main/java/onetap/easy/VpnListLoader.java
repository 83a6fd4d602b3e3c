/*
 * Reads the bundled server list from the raw resource servers.json and turns it into server beans.
 * readServers does only the reading and parsing. load also fills the app's VPN cache and reports
 * the task "loadvpn", and it frames the work with the callback's start and finish calls. All of it
 * runs on the calling thread; FetchVpnTask runs readServers on an executor instead.
 */
package onetap.easy;

import android.content.Context;

import appli.tap.one.easyy.R;
import com.OneTapApp;
import com.onetap.bean.VpnServerBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the shipped VPN server list (res/raw/servers.json) into the app's cache.
 */
public class VpnListLoader {
    private final Context context;

    public VpnListLoader(Context context) {
        this.context = context;
    }

    public List<VpnServerBean> readServers() throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read fails.
        try (InputStream in = context.getResources().openRawResource(R.raw.servers)) {
            byte[] buffer = new byte[4096];
            // The file is copied in 4096-byte chunks until read returns -1 at the end.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        // The bytes are decoded as UTF-8, and the top level must be a JSON array or a
        // JSONException is thrown.
        JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        List<VpnServerBean> servers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object; the first bad element stops the whole read with
            // an exception.
            servers.add(VpnServerBean.fromJson(array.getJSONObject(i)));
        }
        return servers;
    }

    /**
     * Fills the cache, then reports the task "loadvpn" to the app. The callback may be null.
     */
    public void load(ResultCallback<List<VpnServerBean>> callback) {
        if (callback != null) callback.onRequestStart();
        try {
            List<VpnServerBean> servers = readServers();
            // The cache is filled before onResult, so the callback already sees the new list.
            OneTapApp.getInstance().getVpnCache().setAllVpnServerList(servers);
            if (callback != null) callback.onResult(servers);
            // "loadvpn" is reported only on success and after onResult.
            OneTapApp.getInstance().onStartCorTask(new CorTaskSign("loadvpn"));
        } catch (Exception e) {
            // Any exception from this try block, including one thrown by onResult or
            // onStartCorTask, reaches onError, so onError can follow an onResult that has already
            // run.
            if (callback != null) callback.onError(String.valueOf(e.getMessage()));
        }
        // onRequestFinish is always the last call, after either a result or an error.
        if (callback != null) callback.onRequestFinish();
    }
}
