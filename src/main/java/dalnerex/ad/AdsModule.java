/*
 * Configures the ad places from the raw ad_config resource. configure reads the spaces only when
 * params.enabled is set, and it filters them by the admobAppId in params. It then rebinds every
 * AdPlace to the space whose name equals that place's scene name. When the module is disabled, or
 * no space matches, the place gets a scene without a space.
 */
package dalnerex.ad;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import appli.tap.one.easyy.R;
import onetap.easy.AdPlace;
import onetap.easy.AdSpace;

/**
 * The ad module: reads the shipped ad config and binds every {@link AdPlace} to its space.
 */
public class AdsModule {
    private final Context context;

    /**
     * @param id the route id the app registers this module under
     */
    public AdsModule(Context context, String id) {
        // Only the context is kept, and it is used to open the raw config resource; the id
        // argument is not stored.
        this.context = context;
    }

    /**
     * Gives every place a fresh scene on the space named after it, or on none when the module is
     * disabled or the config has no such space. Fresh scenes matter because the places are enum
     * constants, which outlive the Application (Robolectric makes a new one per test).
     */
    public void configure(Params params) {
        // When disabled, spaces is null, so findSpace returns null and every place is bound to a
        // scene without a space.
        List<AdSpace> spaces = params.enabled ? readSpaces(params) : null;
        for (AdPlace place : AdPlace.values()) {
            place.bind(findSpace(spaces, place.getSceneName()));
        }
    }

    private List<AdSpace> readSpaces(Params params) {
        AdConfigParser parser = new AdConfigParser();
        parser.setFilter(params.admobAppId);
        // The try-with-resources block closes the stream even when reading or parsing fails.
        try (InputStream in = context.getResources().openRawResource(R.raw.ad_config)) {
            parser.loadConfig(in.readAllBytes(), params.testMode);
        } catch (IOException e) {
            // A read failure is only printed, and the parser's current list is still returned
            // below.
            e.printStackTrace();
        }
        return parser.getAds();
    }

    private static AdSpace findSpace(List<AdSpace> spaces, String name) {
        if (spaces != null) {
            for (AdSpace space : spaces) {
                // Calling equals on the place's name means a space with a null name never throws,
                // and the first space with a matching name wins when names repeat.
                if (name.equals(space.getName())) {
                    return space;
                }
            }
        }
        return null;
    }

    /**
     * Module settings. Only enabled, testMode and admobAppId (the filter for "am" ids) are used.
     */
    public static class Params {
        private String appKey;
        /**
         * The remote config URL. It is kept but never fetched: no cloud is reachable from this
         * build, so the shipped res/raw/ad_config.json is the whole config.
         */
        private String cloudUrl;
        private String channel;
        private int offset;
        private boolean testMode;
        private boolean enabled;
        private String admobAppId = "";

        /**
         * Each setter returns this, so settings chain in one expression.
         */
        public Params appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Params cloudUrl(String cloudUrl) {
            this.cloudUrl = cloudUrl;
            return this;
        }

        public Params channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Params offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Params testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Params enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Params admobAppId(String admobAppId) {
            this.admobAppId = admobAppId;
            return this;
        }
    }
}
