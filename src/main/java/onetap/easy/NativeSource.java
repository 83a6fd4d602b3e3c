/*
 * Base of the native sources. It gives AdSource only the common-scene loaded id, so a native view
 * is shown in place with no close message. Its title, body, button text, icon and image url, click
 * url, rate and size flag all start null or false and are filled through setters after
 * construction, for example by the config parser.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The native kind; its view is shown in place.
 */
public abstract class NativeSource extends AdSource {
    private String title;
    private String body;
    private String clickUrl;
    private String buttonText;
    private String icon;
    private String url;
    private String rate;
    private String iconUrl;
    private boolean big;

    protected NativeSource(String id) {
        // The reward and close ids are 0, as in BannerSource.
        super(id, R.id.msg_ad_common_scene_loaded, 0, 0);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBig(boolean big) {
        this.big = big;
    }
}
