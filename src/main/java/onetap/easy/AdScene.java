/*
 * Drives one ad slot. load picks the first source of the space, or of its first group, and marks
 * it loading. When the source calls back, onLoaded moves it to loaded and sends the source's
 * loaded message. show takes the loaded ad out before showing it, so each ad is shown at most
 * once. request combines both and sets showOnLoad when it has to wait. destroy, setEnabled(false)
 * and bind bump the generation, so results of older loads are dropped.
 */
package onetap.easy;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

import appli.tap.one.easyy.R;
import dalnerex.base.app.AppContext;

/**
 * The ad unit of one {@link AdPlace}. It loads the first source of its space (or of the space's
 * first group) and reports, by that source's kind, through {@link AppContext#sendAdEvent} under
 * the place's scene name. A shown ad is used up.
 */
public class AdScene {
    private final String sceneName;
    private final AdSpace space;
    private boolean enabled = true;
    private AdSource loading;
    private AdSource loaded;
    private boolean showOnLoad;
    /** Bumped to drop the result of a load in flight. */
    private int generation;
    /** Whether the last show gave a reward. */
    boolean rewardEarned;

    /**
     * Package-private, so scenes are made only within onetap.easy, through AdPlace.
     */
    AdScene(String sceneName, AdSpace space) {
        this.sceneName = sceneName;
        this.space = space;
    }

    /**
     * The space of this scene, or null when the config has none for it.
     */
    public AdSpace getHmAdUnionPlace() {
        return space;
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    /**
     * Starts a load unless an ad is loaded or loading; reload drops a loaded ad first. With
     * nothing to load, all_failed is sent.
     *
     * @return true when a load started or an ad is there, false when disabled or without sources
     */
    public boolean load(boolean reload) {
        if (!enabled) {
            return false;
        }
        AdSource source = firstSource();
        if (source == null) {
            // Posted rather than sent at once, so the caller sees false returned before the
            // failure event arrives; the id is the interstitial all-failed message whatever the
            // place.
            new Handler(Looper.getMainLooper()).post(() -> send(R.id.msg_ad_interstitial_all_failed));
            return false;
        }
        if (reload) {
            loaded = null;
        }
        if (loaded == null && loading == null) {
            // The token ties the callback to this load. For example, with generation at 3 the load
            // takes token 4; a destroy then makes it 5, so onLoaded(source, 4) returns without
            // setting loaded.
            int token = ++generation;
            loading = source;
            // The lambda captures this source and token, so a later load of a different source
            // cannot be mistaken for this one.
            source.load(() -> onLoaded(source, token));
        }
        return true;
    }

    /**
     * Shows the loaded ad, if any, which uses it up.
     */
    public void show() {
        if (loaded == null) {
            return;
        }
        AdSource source = loaded;
        // Cleared before the source shows, so a reentrant call during show finds nothing to show
        // twice.
        loaded = null;
        // Reset per show, so rewardEarned reflects only the latest show.
        rewardEarned = false;
        source.show(() -> {
            rewardEarned = true;
            // The reward is marked before the reward message goes out, so listeners of that
            // message read rewardEarned as true.
            send(source.getRewardMessage());
        }, () -> send(source.getClosedMessage()));
    }

    /**
     * Disabling drops the scene's ad and keeps it from loading until enabled again.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // destroy drops the loaded ad, any load in flight and a pending show.
            destroy();
        }
    }

    /**
     * The view of the loaded banner or native ad, or null when none is loaded.
     */
    public View getAdView() {
        return loaded == null ? null : loaded.getView(AppContext.getAppInstance());
    }

    /**
     * Drops the loaded ad and any load in flight.
     */
    public void destroy() {
        generation++;
        loading = null;
        loaded = null;
        showOnLoad = false;
    }

    /**
     * Shows now if loaded, else loads and shows once loaded.
     */
    void request() {
        if (isLoaded()) {
            show();
        } else {
            // showOnLoad becomes false when load refused (disabled or without sources), so no show
            // is left pending.
            showOnLoad = load(false);
        }
    }

    private void onLoaded(AdSource source, int token) {
        if (token != generation) {
            return;
        }
        loading = null;
        loaded = source;
        send(source.getLoadedMessage());
        if (showOnLoad) {
            // Cleared before show, so a show that leads to another load does not show a second
            // time.
            showOnLoad = false;
            show();
        }
    }

    private AdSource firstSource() {
        if (space == null) {
            return null;
        }
        List<AdSource> sources = space.getSources();
        // Groups are used only when the space lists no sources directly, and only the first group
        // is tried.
        if (sources.isEmpty() && !space.getGroups().isEmpty()) {
            sources = space.getGroups().get(0).getSources();
        }
        return sources.isEmpty() ? null : sources.get(0);
    }

    private void send(int what) {
        // A kind with 0 for a message sends no event for it.
        if (what != 0) {
            AppContext.getAppInstance().sendAdEvent(new AdEvent(what, sceneName));
        }
    }
}
