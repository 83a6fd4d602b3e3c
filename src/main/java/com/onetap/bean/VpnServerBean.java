/*
 * Holds one server entry of the list. The only way to fill it is fromJson, which reads every field
 * from a JSON object; after that, the getters read the fields and nothing changes them.
 */
package com.onetap.bean;

import org.json.JSONObject;

/**
 * A VPN server of the list; a new bean has empty texts.
 */
public class VpnServerBean {
    private int id;
    private String name = "";
    private String countryCode = "";
    private String server = "";
    private boolean vip;
    private boolean selected;
    private boolean active;
    private boolean signed;
    private int connectMinutes;
    private int rewardMinutes;

    public static VpnServerBean fromJson(JSONObject json) {
        VpnServerBean bean = new VpnServerBean();
        // The opt getters never throw. A missing key leaves 0 or false, and optString gives an
        // empty text, so a partial entry still yields a usable bean.
        bean.id = json.optInt("id");
        bean.name = json.optString("name");
        bean.countryCode = json.optString("countryCode");
        bean.server = json.optString("server");
        bean.vip = json.optBoolean("vip");
        bean.selected = json.optBoolean("selected");
        bean.active = json.optBoolean("active");
        bean.signed = json.optBoolean("signed");
        bean.connectMinutes = json.optInt("connectMinutes");
        bean.rewardMinutes = json.optInt("rewardMinutes");
        return bean;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getServer() {
        return server;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * Minutes that a connection to this server is granted.
     */
    public int connectMinutes() {
        return connectMinutes;
    }

    /**
     * Minutes that a watched reward adds.
     */
    public int rewardMinutes() {
        return rewardMinutes;
    }
}
