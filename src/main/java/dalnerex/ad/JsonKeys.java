/*
 * Holds the key and type names of the ad config JSON as mutable static strings. The first group
 * names the structural keys, the second the fields of an ad entry, and the third the ad kinds.
 * Until init assigns them, every field reads as null.
 */
package dalnerex.ad;

/**
 * Key and type names of the ad config JSON, set by {@link #init()} before any parse reads them.
 */
public class JsonKeys {
    public static String POSITION_ID, TYPE, TYPE_POSITION, SOURCES, GROUPS, NAME, SWITCHES, RATES,
            COUNT, DELAY, WEIGHT, TAG, TIMEOUT, DATA, LIST;
    public static String PLATFORM, ID, DESCRIPTION, URL, IS_BIG, CLICK_URL, TITLE, BODY, ICON,
            ICON_URL, BUTTON_TEXT, RATE;
    public static String TYPE_NATIVE, TYPE_BANNER, TYPE_INTERSTITIAL, TYPE_REWARD, TYPE_OPEN,
            TYPE_GAME, TYPE_INTERSTITIAL_REWARD;

    /**
     * Package-private, so only code in dalnerex.ad can set the names; calling it again reassigns
     * the same values.
     */
    static void init() {
        POSITION_ID = "position_id";
        TYPE = "type";
        TYPE_POSITION = "position";
        SOURCES = "sources";
        GROUPS = "groups";
        NAME = "name";
        SWITCHES = "switches";
        RATES = "rates";
        COUNT = "count";
        DELAY = "delay";
        WEIGHT = "weight";
        TAG = "tag";
        TIMEOUT = "timeout";
        DATA = "data";
        LIST = "list";
        PLATFORM = "platform";
        ID = "id";
        DESCRIPTION = "description";
        URL = "url";
        IS_BIG = "is_big";
        CLICK_URL = "click_url";
        TITLE = "title";
        BODY = "body";
        ICON = "icon";
        ICON_URL = "icon_url";
        BUTTON_TEXT = "button_text";
        RATE = "rate";
        TYPE_NATIVE = "native";
        TYPE_BANNER = "banner";
        TYPE_INTERSTITIAL = "interstitial";
        TYPE_REWARD = "reward";
        TYPE_OPEN = "open";
        TYPE_GAME = "game";
        TYPE_INTERSTITIAL_REWARD = "interstitial_reward";
    }
}
