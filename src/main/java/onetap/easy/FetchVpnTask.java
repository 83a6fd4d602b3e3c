/*
 * Reloads the server list off the main thread. execute reports the start right away, reads on the
 * given executor, and then posts the cache refill and the success or error report back to the main
 * looper, so the cache is only ever written on the main thread. Each run is labelled "fetch_vpn",
 * and onTaskFinish always comes last on both paths.
 */
package onetap.easy;

import android.os.Handler;
import android.os.Looper;

import com.OneTapApp;
import com.onetap.bean.VpnServerBean;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads the server list again on the task scope and refills the cache; the callback hears of it
 * on the main thread as the task "fetch_vpn".
 */
public class FetchVpnTask {
    private final TaskCallback<Object> callback;
    private final Executor scope;
    /**
     * Bound to the main looper, so posted results run on the main thread whatever thread the
     * executor uses.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public FetchVpnTask(TaskCallback<Object> callback, Executor scope) {
        this.callback = callback;
        this.scope = scope;
    }

    public void execute(Object param) {
        CorTaskSign sign = new CorTaskSign("fetch_vpn");
        // Called at once on the calling thread, before the work is queued.
        callback.onTaskStart(sign);
        OneTapApp app = OneTapApp.getInstance();
        scope.execute(() -> {
            try {
                // The raw resource is read and parsed on the executor thread.
                List<VpnServerBean> servers = new VpnListLoader(app).readServers();
                main.post(() -> {
                    // The cache is refilled before onSuccess, so the callback already sees the new
                    // list.
                    app.getVpnCache().setAllVpnServerList(servers);
                    callback.onSuccess(servers);
                    callback.onTaskFinish(sign);
                });
            } catch (Exception e) {
                main.post(() -> {
                    // String.valueOf turns a null message into the text "null" rather than passing
                    // null.
                    callback.onError(String.valueOf(e.getMessage()));
                    callback.onTaskFinish(sign);
                });
            }
        });
    }
}
