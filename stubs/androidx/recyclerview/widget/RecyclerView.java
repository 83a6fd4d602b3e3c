// Stand-in for androidx.recyclerview's RecyclerView: a vertical LinearLayout that
// creates and binds one row per adapter position (no recycling, no scrolling).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    public static final int VERTICAL = 1;

    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Never consulted, while androidx lays out nothing without a layout manager.
     */
    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(Adapter adapter) {
        // Rows are built only here. androidx rebinds on notifyDataSetChanged, which this Adapter
        // lacks, so changed data needs another setAdapter call.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(pos));
            adapter.onBindViewHolder(holder, pos);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
