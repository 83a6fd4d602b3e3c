/*
 * Maps a country code to its flag drawable and falls back to a default flag.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The flag drawable of a country code.
 */
public class CountryFlags {
    public static int getFlagRes(String countryCode) {
        // A null code becomes empty and gets the default; the match ignores case, so "jp" gives
        // flag_jp, and any other code, such as "FR", gives flag_default.
        switch (countryCode == null ? "" : countryCode.toUpperCase()) {
            case "US": return R.drawable.flag_us;
            case "DE": return R.drawable.flag_de;
            case "JP": return R.drawable.flag_jp;
            case "GB": return R.drawable.flag_gb;
            case "SG": return R.drawable.flag_sg;
            default: return R.drawable.flag_default;
        }
    }
}
