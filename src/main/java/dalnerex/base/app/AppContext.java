/*
 * Base Application that publishes itself as a static singleton in onCreate. It then runs the pref
 * manager setup and initApp, which stores each module from configFragStack under its route id.
 * After that it calls onAppReady. Screens register and unregister themselves with it. sendMessage
 * and sendAdEvent run the app's own handler and then deliver to every registered screen, on the
 * main thread. The subscription flag and the cached thread pool are shared state that any caller
 * can reach through the getters.
 */
package dalnerex.base.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.onetap.base.BaseVpnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import onetap.easy.AdEvent;
import onetap.easy.AppMessage;
import onetap.easy.BaseBeanManager;
import onetap.easy.CorTaskSign;
import onetap.easy.MessageEvent;
import onetap.easy.ModuleRoute;

/**
 * Application base: the singleton, its modules, the subscription state and the message bus that
 * hands app and ad messages to the app and to its live screens.
 */
public abstract class AppContext extends Application {
    /**
     * Null until onCreate runs; static getters elsewhere depend on the Application having been
     * created first.
     */
    private static AppContext appInstance;
    private final Map<String, Object> modules = new HashMap<>();
    /**
     * Every loop over this list works on a copy, so a screen that registers or unregisters during
     * delivery cannot break the iteration.
     */
    private final List<BaseVpnActivity> screens = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool grows threads on demand and reuses idle ones; the code here never shuts it
     * down.
     */
    private final ExecutorService taskScope = Executors.newCachedThreadPool();
    private boolean subscribed;

    public static AppContext getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step, so modules built in initApp can already reach the
        // singleton.
        appInstance = this;
        initPrefManager();
        try {
            initApp();
        } catch (Exception e) {
            // A failing initApp is only printed; onAppReady still runs, with whatever modules were
            // registered before the failure.
            e.printStackTrace();
        }
        onAppReady();
    }

    protected abstract BaseBeanManager initPrefManager();

    /**
     * Registers the modules of configFragStack.
     */
    protected void initApp() throws Exception {
        for (ModuleRoute route : configFragStack()) {
            // The map is a HashMap, so a repeated route id replaces the earlier module.
            modules.put(route.getId(), route.getModule());
        }
    }

    public ArrayList<ModuleRoute> configFragStack() {
        return new ArrayList<>();
    }

    public Object getModule(String id) {
        // An id that was never registered gives null.
        return modules.get(id);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * The key of the app's hidden strings; it is not part of this build, so nothing is shifted.
     */
    public int charShift() {
        return 0;
    }

    public ExecutorService getTaskScope() {
        return taskScope;
    }

    public void onAppReady() {
    }

    public void handleAppEvent(AppMessage event) {
    }

    public void handleAdEvent(AdEvent adEvent) {
    }

    public void onStartCorTask(CorTaskSign task) {
    }

    public void registerScreen(BaseVpnActivity screen) {
        screens.add(screen);
    }

    public void unregisterScreen(BaseVpnActivity screen) {
        screens.remove(screen);
    }

    /**
     * Runs handleAppEvent, then hands the message to every live screen that takes events.
     */
    public void sendMessage(AppMessage message) {
        // handleAppEvent always runs before the screens see the message, so the app's state is
        // updated first.
        runOnMain(() -> {
            handleAppEvent(message);
            dispatch(new MessageEvent(message.what(), message.obj()));
        });
    }

    public void sendMessageId(int id) {
        sendMessage(new AppMessage(id, null));
    }

    public void sendMessageDelayed(MessageEvent event, long delayMillis) {
        // Unlike sendMessage, this skips handleAppEvent and always posts, even when called on the
        // main thread.
        handler.postDelayed(() -> dispatch(event), delayMillis);
    }

    /**
     * Runs handleAdEvent, then hands the event to every live screen's onAdMessage.
     */
    public void sendAdEvent(AdEvent event) {
        runOnMain(() -> {
            handleAdEvent(event);
            for (BaseVpnActivity screen : new ArrayList<>(screens)) {
                // The cast relies on AdEvent's constructor, which only takes a String scene name
                // as the object.
                screen.onAdMessage(event.what(), (String) event.obj());
            }
        });
    }

    /**
     * Tells the live screens that the VPN service is bound.
     */
    public void onVpnServiceReady() {
        // Runs on the caller's thread directly, unlike sendMessage and sendAdEvent.
        for (BaseVpnActivity screen : new ArrayList<>(screens)) {
            screen.onServiceReady();
        }
    }

    private void dispatch(MessageEvent event) {
        for (BaseVpnActivity screen : new ArrayList<>(screens)) {
            // Only screens whose isEventBusEnabled returns true receive messages; the base class
            // returns false.
            if (screen.isEventBusEnabled()) screen.onMessageEvent(event);
        }
    }

    private void runOnMain(Runnable action) {
        // On the main thread the action runs at once, before this call returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else handler.post(action);
    }
}
