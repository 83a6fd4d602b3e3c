/*
 * Base of the app-open sources, giving the open loaded and closed ids and 0 for the reward id.
 */
package onetap.easy;

import appli.tap.one.easyy.R;

/**
 * The app-open kind.
 */
public abstract class OpenSource extends AdSource {
    protected OpenSource(String id) {
        super(id, R.id.msg_ad_open_loaded, 0, R.id.msg_ad_open_closed);
    }
}
