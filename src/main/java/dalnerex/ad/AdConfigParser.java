/*
 * Turns a JSON ad configuration into a list of AdSpace objects, each holding ad sources or
 * weighted groups of sources for one numeric position. loadConfig decodes the bytes, sets testMode
 * and, when "code" is 200, calls parseAdList. That walks data.list through parseAdSpace,
 * parseAdGroup and parseAd, and parseAd sends each entry to a per-type parser that builds a
 * platform-specific source. In test mode most ad ids are swapped for test ids from string
 * resources. Outside test mode, "am" entries survive only if their id matches the filter, so
 * setFilter must be called before loadConfig for those entries to be kept.
 */
package dalnerex.ad;

import android.text.TextUtils;
import appli.tap.one.easyy.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dalnerex.ad.bean.interstitial.AmInterstitial;
import dalnerex.ad.bean.interstitial.FbInterstitial;
import dalnerex.ad.bean.interstitial.MpInterstitial;
import dalnerex.ad.bean.interstitial.UnityInterstitial;
import dalnerex.ad.bean.reward.UnityReward;
import dalnerex.base.app.AppContext;

import onetap.easy.AmBanner;
import onetap.easy.AmReward;
import onetap.easy.AdSpaceConfig;
import onetap.easy.AmAd;
import onetap.easy.MpBanner;
import onetap.easy.MpNative;
import onetap.easy.MpReward;
import onetap.easy.PangleBanner;
import onetap.easy.PangleInterstitial;
import onetap.easy.PangleNative;
import onetap.easy.PangleReward;
import onetap.easy.GameAd;
import onetap.easy.DirectInterstitial;
import onetap.easy.AmNative;
import onetap.easy.DirectBanner;
import onetap.easy.DirectNative;
import onetap.easy.FbBanner;
import onetap.easy.FbNative;
import onetap.easy.AdSource;
import onetap.easy.BannerSource;
import onetap.easy.AmOpen;
import onetap.easy.InterstitialSource;
import onetap.easy.NativeSource;
import onetap.easy.OpenSource;
import onetap.easy.GameInterstitial;
import onetap.easy.DownloadTask;
import onetap.easy.AdGroup;
import onetap.easy.AdSpace;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigParser {
    /**
     * Stays null until parseAdList finds a data.list array, and is replaced by a fresh list on
     * each such parse.
     */
    public List<AdSpace> ads;
    /**
     * Read by every per-platform parser, so loadConfig assigns it before any parsing starts.
     */
    public boolean testMode = false;
    public String filter = "";
    /**
     * Stays -1 until parseAdList runs, which then sets it from the JSON or to 10000.
     */
    public int timeout = -1;

    public AdConfigParser() {
        // JsonKeys.init() runs here, once for each parser, before any parse method reads a
        // JsonKeys constant.
        JsonKeys.init();
    }

    // The filter's id part starts at index 11 and ends before the first '~'.
    public final boolean matchesFilter(String adId) {
        // With the default empty filter this returns false, so outside test mode every "am" source
        // is dropped.
        if (filter.isEmpty()) {
            return false;
        }
        // A non-empty filter shorter than 11 characters makes substring throw
        // StringIndexOutOfBoundsException. For a filter whose part after index 11 has no '~', the
        // whole remainder is the match text.
        String[] filterParts = this.filter.substring(11).split("~");
        return adId.contains(filterParts[0]);
    }

    /**
     * May return null if no config has been loaded or the loaded JSON had no data.list.
     */
    public List<AdSpace> getAds() {
        return ads;
    }

    /**
     * Resolves test ad ids through the application instance's resources, so AppContext must
     * already hold the app.
     */
    public String getString(int resid) {
        return AppContext.getAppInstance().getString(resid);
    }

    public int getTimeout() {
        return timeout;
    }

    public final AdGroup parseAdGroup(JSONObject jo, String spaceId)throws Exception {
        // Defaults are a weight of 10 and a delay of 0 when the keys are absent.
        int weight = jo.optInt(JsonKeys.WEIGHT, 10);
        int delay = jo.optInt(JsonKeys.DELAY, 0);
        // A group without a sources array throws, and the exception leaves parseAdSpace and drops
        // the whole ad space.
        JSONArray garray = jo.getJSONArray(JsonKeys.SOURCES);
        List<AdSource> gsrcs = new ArrayList<>();
        for (int j = 0; j < garray.length(); j++) {
            JSONObject gjo = garray.getJSONObject(j);
            // Unlike the direct sources path in parseAdSpace, an exception from one source here is
            // not caught, so one bad source loses the whole space. A null result, such as an
            // unknown type or a filtered "am" id, is skipped.
            AdSource gsrc = parseAd(gjo);
            if (gsrc == null) {
                continue;
            }
            gsrc.setSpaceId(spaceId);
            gsrcs.add(gsrc);
        }
        AdGroup group = new AdGroup();
        group.setWeight(weight);
        group.setDelay(delay);
        group.setSources(gsrcs);
        return group;
    }

    public final BannerSource parseBannerAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        String description = jo.optString(JsonKeys.DESCRIPTION);
        BannerSource bannerAd = null;
        switch (platform) {
            case "fb":
                // The condition means a non-empty id in test mode. For fb, the test id is prefixed
                // and the real id is kept after '#'. For mp and am, the id is replaced outright,
                // and an empty id is never replaced.
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.fb_banner_test) + "#" + adId;
                }
                bannerAd = new FbBanner(adId, description);
                break;
            case "mp":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.mp_banner_test);
                }
                bannerAd = new MpBanner(adId, description);
                break;
            case "am":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.am_banner_test);
                }
                // Outside test mode, an "am" banner whose id fails matchesFilter leaves bannerAd
                // null, and callers drop the entry.
                if (!this.testMode) {
                    if (matchesFilter(adId)) {
                        bannerAd = new AmBanner(adId, description);
                        break;
                    }
                    break;
                }
                bannerAd = new AmBanner(adId, description);
                break;
            case "direct":
                // url is required, and getString throws if it is missing. click_url and is_big
                // fall back to an empty string and false.
                String url = jo.getString(JsonKeys.URL);
                boolean is_big = jo.optBoolean(JsonKeys.IS_BIG, false);
                String click_url = jo.optString(JsonKeys.CLICK_URL);
                DirectBanner directBanner = new DirectBanner(adId, url);
                directBanner.setClickUrl(click_url);
                directBanner.setBig(is_big);
                bannerAd = directBanner;
                break;
            case "pangle":
                bannerAd = new PangleBanner(adId, description);
                break;
        }
        return bannerAd;
    }

    public final AdSpace parseAdSpace(JSONObject jo) throws Exception {
        String position_id = jo.getString(JsonKeys.POSITION_ID);
        String type = jo.getString(JsonKeys.TYPE);
        AdSpaceConfig config = null;
        // Only entries of the position type produce a config. Any other type returns null and
        // parseAdList skips it.
        if (type.equals(JsonKeys.TYPE_POSITION)) {
            // A non-numeric position id throws NumberFormatException. parseAdList catches it and
            // skips just this space.
            config = new AdSpaceConfig(Long.parseLong(position_id));
            // If both sources and groups are present, only sources are used. If neither is
            // present, the config has no sources or groups set.
            if (jo.has(JsonKeys.SOURCES)) {
                JSONArray jsrcs = jo.getJSONArray(JsonKeys.SOURCES);
                List<AdSource> asrcs = new ArrayList<>();
                for (int j = 0; j < jsrcs.length(); j++) {
                    // Each source is parsed in its own try, so one malformed source is logged and
                    // skipped while the rest of the space is kept.
                    try {
                        JSONObject jsrc = jsrcs.getJSONObject(j);
                        AdSource src = parseAd(jsrc);
                        if (src != null) {
                            src.setSpaceId(position_id);
                            asrcs.add(src);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                config.setSources(asrcs);
            } else if (jo.has(JsonKeys.GROUPS)) {
                JSONArray jgroups = jo.getJSONArray(JsonKeys.GROUPS);
                List<AdGroup> groups = new ArrayList<>();
                for (int j = 0; j < jgroups.length(); j++) {
                    JSONObject jgroup = jgroups.getJSONObject(j);
                    AdGroup group = parseAdGroup(jgroup, position_id);
                    groups.add(group);
                }
                config.setGroups(groups);
            }
        }
        if (config == null) {
            return null;
        }
        config.setName(jo.optString(JsonKeys.NAME));
        JSONObject jswitches = jo.optJSONObject(JsonKeys.SWITCHES);
        if (jswitches != null) {
            Iterator<String> keys = jswitches.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A switch value that is not a boolean makes getBoolean throw, which drops the
                // whole space in parseAdList.
                config.setSwitch(key, jswitches.getBoolean(key));
            }
        }
        JSONObject jrates = jo.optJSONObject(JsonKeys.RATES);
        if (jrates != null) {
            Iterator<String> keys = jrates.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Rates are read as doubles and narrowed to float, so a value such as 0.3 is
                // stored as the nearest float.
                config.setRate(key, (float) jrates.getDouble(key));
            }
        }
        if (jo.has(JsonKeys.COUNT)) {
            config.setCount(jo.getInt(JsonKeys.COUNT));
        }
        // At the space level delay is read as a float, while parseAdGroup reads a group's delay as
        // an int with a default of 0.
        if (jo.has(JsonKeys.DELAY)) {
            config.setDelay((float) jo.getDouble(JsonKeys.DELAY));
        }
        if (jo.has(JsonKeys.WEIGHT)) {
            config.setWeight(jo.getInt(JsonKeys.WEIGHT));
        }
        if (jo.has(JsonKeys.TAG)) {
            config.setTag(jo.getString(JsonKeys.TAG));
        }
        return config;
    }

    public final GameAd parseGameAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        // Any platform other than "game" yields null, so the entry is skipped.
        if ("game".equals(platform))
            return new GameAd(adId);
        return null;
    }

    public final AmAd parseAmAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        // The test id replaces a non-empty id before the platform is checked. A non-"am" platform
        // still returns null.
        if (!(TextUtils.isEmpty(adId) || !testMode)) {
            adId = getString(R.string.am_in_reward_test);
        }
        if ("am".equals(platform)) {
            if (testMode) {
                return new AmAd(adId);
            } else if (matchesFilter(adId)) {
                return new AmAd(adId);
            }
        }
        return null;
    }

    public final InterstitialSource parseInterstitialAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        InterstitialSource interstitialAd = null;
        switch (platform) {
            case "fb":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.fb_in_test) + "#" + adId;
                }
                interstitialAd = new FbInterstitial(adId);
                break;
            case "mp":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.mp_in_test);
                }
                interstitialAd = new MpInterstitial(adId);
                break;
            // The unity and pangle ids are used as given, with no test-mode substitution and no
            // filter.
            case "unity":
                interstitialAd = new UnityInterstitial(adId);
                break;
            case "am":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.am_in_test);
                }
                if (!this.testMode) {
                    if (matchesFilter(adId)) {
                        interstitialAd = new AmInterstitial(adId);
                        break;
                    }
                    break;
                }
                interstitialAd = new AmInterstitial(adId);
                break;
            case "direct":
                String url = jo.getString(JsonKeys.URL);
                boolean is_big = jo.optBoolean(JsonKeys.IS_BIG, false);
                DirectInterstitial directInterstitial = new DirectInterstitial(adId, url);
                directInterstitial.setBig(is_big);
                interstitialAd = directInterstitial;
                break;
            // Game interstitials need a url, and getString throws if it is absent.
            case "game":
                String gUrl = jo.getString(JsonKeys.URL);
                interstitialAd = new GameInterstitial(adId, gUrl);
                break;
            case "pangle":
                interstitialAd = new PangleInterstitial(adId);
                break;
        }
        return interstitialAd;
    }

    public final NativeSource parseNativeAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        NativeSource nativeSource = null;
        switch (platform) {
            case "fb":
                // Unlike the other fb cases, the prefix is added in test mode even when the id is
                // empty, giving the test id followed by "#".
                if (testMode) {
                    adId = getString(R.string.fb_native_test) + "#" + adId;
                }
                nativeSource = new FbNative(adId);
                break;
            case "mp":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.mp_native_test);
                }
                nativeSource = new MpNative(adId);
                break;
            case "am":
                // In test mode the am native id is replaced even if it is empty, and the filter is
                // bypassed.
                if (testMode) {
                    adId = getString(R.string.am_native_adv_test);
                }
                if (!testMode) {
                    if (matchesFilter(adId)) {
                        nativeSource = new AmNative(adId);
                        break;
                    }
                    break;
                }
                nativeSource = new AmNative(adId);
                break;
            case "direct":
                DirectNative dnative = new DirectNative(adId);
                // Title and body are required and throw if missing. The other direct-native fields
                // default to an empty string, or to false for is_big.
                String title = jo.getString(JsonKeys.TITLE);
                String desc = jo.getString(JsonKeys.BODY);
                String ico = jo.optString(JsonKeys.ICON);
                String icon_url = jo.optString(JsonKeys.ICON_URL);
                String btn_text = jo.optString(JsonKeys.BUTTON_TEXT);
                boolean is_big = jo.optBoolean(JsonKeys.IS_BIG);
                String url = jo.optString(JsonKeys.URL);
                String rate = jo.optString(JsonKeys.RATE);
                String click_url = jo.optString(JsonKeys.CLICK_URL);
                dnative.setTitle(title);
                dnative.setBody(desc);
                dnative.setClickUrl(click_url);
                dnative.setButtonText(btn_text);
                dnative.setIcon(ico);
                dnative.setUrl(url);
                dnative.setRate(rate);
                dnative.setIconUrl(icon_url);
                dnative.setBig(is_big);
                nativeSource = dnative;
                break;
            case "pangle":
                nativeSource = new PangleNative(adId);
                break;
        }
        return nativeSource;
    }

    public final OpenSource parseOpenAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        if ("am".equals(platform)) {
            // Same rule as the other parsers: only a non-empty id is swapped, and only in test
            // mode.
            if (!TextUtils.isEmpty(adId) && testMode)
                adId = getString(R.string.am_open_test);
            if (testMode) {
                return new AmOpen(adId);
            } else if (matchesFilter(adId)) {
                return new AmOpen(adId);
            }
        }
        return null;
    }

    public final DownloadTask parseRewardAd(JSONObject jo) throws Exception {
        String platform = jo.getString(JsonKeys.PLATFORM);
        String adId = jo.getString(JsonKeys.ID);
        DownloadTask rewardAd = null;
        // Only mp, unity, am and pangle produce a reward source. fb, direct and any other platform
        // return null.
        switch (platform) {
            case "mp":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.mp_reward_test);
                }
                rewardAd = new MpReward(adId);
                break;
            case "unity":
                rewardAd = new UnityReward(adId);
                break;
            case "am":
                if (!(TextUtils.isEmpty(adId) || !testMode)) {
                    adId = getString(R.string.am_reward_test);
                }
                // Outside test mode an unmatched "am" id falls through to the final break with
                // rewardAd still null.
                if (!this.testMode) {
                    if (matchesFilter(adId)) {
                        rewardAd = new AmReward(adId);
                        break;
                    }
                } else {
                    rewardAd = new AmReward(adId);
                    break;
                }
                break;
            case "pangle":
                rewardAd = new PangleReward(adId);
                break;
        }
        return rewardAd;
    }

    public final AdSource parseAd(JSONObject jo) throws Exception {
        AdSource source = null;
        // The type is required, so a missing key throws. An unrecognised type returns null, which
        // every caller treats as a skipped entry.
        String type = jo.getString(JsonKeys.TYPE);
        if (type.equals(JsonKeys.TYPE_NATIVE)) {
            source = parseNativeAd(jo);
        } else if (type.equals(JsonKeys.TYPE_BANNER)) {
            source = parseBannerAd(jo);
        } else if (type.equals(JsonKeys.TYPE_INTERSTITIAL)) {
            source = parseInterstitialAd(jo);
        } else if (type.equals(JsonKeys.TYPE_REWARD)) {
            source = parseRewardAd(jo);
        } else if (type.equals(JsonKeys.TYPE_OPEN)) {
            source = parseOpenAd(jo);
        } else if (JsonKeys.TYPE_GAME.equals(type)) {
            source = parseGameAd(jo);
        } else if (JsonKeys.TYPE_INTERSTITIAL_REWARD.equals(type)) {
            source = parseAmAd(jo);
        }
        return source;
    }

    public final void parseAdList(JSONObject json) throws Exception {
        // The timeout is set before the data checks, so a response without data.list still updates
        // it.
        this.timeout = json.optInt(JsonKeys.TIMEOUT, 10000);
        JSONObject jdata = json.optJSONObject(JsonKeys.DATA);
        // Returning early here leaves ads at its previous value, which is null on the first load.
        if (jdata == null) {
            return;
        }
        JSONArray jlist = jdata.optJSONArray(JsonKeys.LIST);
        if (jlist == null) {
            return;
        }
        // The list is replaced before the loop, so a later exception still leaves the spaces
        // parsed so far in ads.
        this.ads = new ArrayList<>();
        for (int i = 0; i < jlist.length(); i++) {
            // getJSONObject sits outside the try, so a list element that is not an object ends the
            // loop. loadConfig then catches that exception.
            JSONObject jo = jlist.getJSONObject(i);
            try {
                AdSpace ad = parseAdSpace(jo);
                if (ad != null) {
                    this.ads.add(ad);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadConfig(byte[] data, boolean test) {
        try {
            // Set first so that every parser called below sees the mode for this load.
            this.testMode = test;
            String jsonString = new String(data, StandardCharsets.UTF_8);
            JSONObject jo = new JSONObject(jsonString);
            // A missing or non-integer "code" throws and is caught below. Any value other than 200
            // leaves ads and timeout untouched.
            if (jo.getInt("code") == 200) {
                parseAdList(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It must be called before loadConfig, because "am" entries are filtered while parsing and are
     * not re-checked afterwards.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

}
