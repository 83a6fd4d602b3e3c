// Stand-in for androidx.recyclerview's LinearLayoutManager: records orientation and direction.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Unlike androidx, orientation and reverseLayout change nothing.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private final int orientation;
    private final boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }
}
