/*
 * Names each ad slot of the app. Every constant owns one AdScene, created lazily and replaced by
 * bind. The kind of scene depends on the constant: OPEN, EXIT_APP and the two unlock places get
 * their own subclasses, and all others get a plain AdScene. The query, show and load methods all
 * go through getAdScene, so they work before bind, on a scene that has no space.
 */
package onetap.easy;

import java.util.Locale;

/**
 * The places in the app where ads appear. Each has a scene name (its lower-case name) and an
 * {@link AdScene}, which the ads module binds to the config space of that name.
 */
public enum AdPlace {
    OPEN, CONNECTED, DISCONNECTED, ADD_TIME_2, EXIT_APP, REWARD_TIME, REWARD_TIME_DO, UNLOCK_SERVER,
    UNLOCK_FASTER_SERVER, MAIN_BANNER, MAIN_BANNER_ONLINE, DISCONNECT_ASK, FUNCTION_EXTRA_TIME,
    FUNCTION_ADD_TIME_INTERVAL;

    /**
     * Locale.ROOT keeps the lower-casing independent of the device language; for example, EXIT_APP
     * always becomes exit_app, the space name it is matched against.
     */
    private final String sceneName = name().toLowerCase(Locale.ROOT);
    private AdScene adScene;

    public String getSceneName() {
        return sceneName;
    }

    /**
     * The scene of this place; until {@link #bind} runs, one without a space.
     */
    public AdScene getAdScene() {
        if (adScene == null) {
            // Created on first use without a space, so calls before configure find nothing to load
            // instead of a null scene.
            adScene = newScene(null);
        }
        return adScene;
    }

    /**
     * Replaces the scene with a fresh one on the given space (null for none).
     */
    public void bind(AdSpace space) {
        if (adScene != null) {
            // Destroying the old scene bumps its generation, so a load still in flight on it
            // cannot report a loaded ad later.
            adScene.destroy();
        }
        adScene = newScene(space);
    }

    /**
     * Whether an ad is loaded.
     */
    public boolean isReady() {
        return getAdScene().isLoaded();
    }

    public void show() {
        getAdScene().show();
    }

    /**
     * @see AdScene#load(boolean)
     */
    public boolean tryLoad(boolean reload) {
        return getAdScene().load(reload);
    }

    /**
     * Shows now if loaded, else loads and shows once loaded.
     */
    public void requestAd() {
        getAdScene().request();
    }

    public void destroy() {
        getAdScene().destroy();
    }

    /**
     * Switching on this picks the scene kind per constant; the unlock places share one kind.
     */
    private AdScene newScene(AdSpace space) {
        switch (this) {
            case OPEN:
                return new OpenAdUnit(sceneName, space);
            case EXIT_APP:
                return new ExitAdScene(sceneName, space);
            case UNLOCK_SERVER:
            case UNLOCK_FASTER_SERVER:
                return new UnlockAdScene(sceneName, space);
            default:
                return new AdScene(sceneName, space);
        }
    }
}
