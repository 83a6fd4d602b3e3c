/*
 * Base of the banner sources. It gives AdSource only a loaded message id, and it holds an image
 * url that subclasses may set together with a click url and a size flag.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The banner kind; its view is shown in place.
 */
public abstract class BannerSource extends AdSource {
    private final String description;
    protected String url;
    private String clickUrl;
    private boolean big;

    protected BannerSource(String id, String description) {
        // Only the loaded id is given; the other two ids are 0, as in NativeSource.
        super(id, R.id.msg_ad_common_scene_loaded, 0, 0);
        this.description = description;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setBig(boolean big) {
        this.big = big;
    }
}
