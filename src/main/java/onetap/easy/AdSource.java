/*
 * Base class of all ad network kinds. Each instance holds a unit id and the three ad event ids its
 * kind sends on load, reward and close. load reports success on the main looper, show runs the
 * reward step only for kinds with a reward message and then closes, and getView builds a labelled
 * text view for banner and native display. AdScene reads the message ids and calls these three
 * methods.
 */
package onetap.easy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One ad unit of one network. The networks' SDKs are not part of this build: load, show and
 * getView below are the stand-in for all of them, written once here. A load succeeds on the main
 * looper, a show ends at once (after the reward, for the reward kinds), and a banner or native
 * view is a plain text view naming the ad.
 */
public abstract class AdSource {
    private final String id;
    private final int loadedMessage;
    private final int rewardMessage;
    private final int closedMessage;
    /**
     * Set by the config side; nothing in this class reads it back.
     */
    private String spaceId;

    /**
     * The messages are the ad event ids of the kind; 0 means the kind sends none.
     */
    protected AdSource(String id, int loadedMessage, int rewardMessage, int closedMessage) {
        this.id = id;
        this.loadedMessage = loadedMessage;
        this.rewardMessage = rewardMessage;
        this.closedMessage = closedMessage;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    int getLoadedMessage() {
        return loadedMessage;
    }

    int getRewardMessage() {
        return rewardMessage;
    }

    int getClosedMessage() {
        return closedMessage;
    }

    /**
     * Loads the ad; onLoaded is posted on the main looper.
     */
    public void load(Runnable onLoaded) {
        // Posted rather than run, so AdScene has finished marking the source as loading before
        // onLoaded runs.
        new Handler(Looper.getMainLooper()).post(onLoaded);
    }

    /**
     * Shows the ad: onReward runs first for the reward kinds, then onClosed.
     */
    public void show(Runnable onReward, Runnable onClosed) {
        // A nonzero reward message is what makes a kind a reward kind; for the others, only
        // onClosed runs.
        if (rewardMessage != 0) {
            onReward.run();
        }
        onClosed.run();
    }

    /**
     * The view of a loaded banner or native ad.
     */
    public View getView(Context context) {
        TextView view = new TextView(context);
        // The padding is 12 dp turned into pixels: at density 2.0 it is 24 px on every side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setText("Ad: " + id);
        view.setTextSize(16);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
