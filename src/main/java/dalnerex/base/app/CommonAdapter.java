/*
 * A RecyclerView adapter for a single row layout. Each row is inflated from layoutId, and a Kotlin
 * Function3 fills it with the holder, the item and the item's position. CommonVH only adds
 * findView, a lookup within the row's view.
 */
package dalnerex.base.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * An adapter of one row layout: the function binds each item to its row, given the holder, the
 * item and its position.
 */
public class CommonAdapter<T> extends RecyclerView.Adapter<CommonAdapter.CommonVH> {
    private final int layoutId;
    private final List<T> items;
    private final Function3<CommonVH, T, Integer, Unit> binder;

    public CommonAdapter(int layoutId, List<T> items, Function3<CommonVH, T, Integer, Unit> binder) {
        this.layoutId = layoutId;
        // The caller's list is kept as it is, so its changes show only after the matching notify
        // call.
        this.items = items;
        this.binder = binder;
    }

    @Override
    public CommonVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false inflates with the parent's layout params but leaves attaching to
        // RecyclerView.
        return new CommonVH(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonVH holder, int position) {
        // The position passed is the bound position at bind time; it is not updated if items move
        // later.
        binder.invoke(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CommonVH extends RecyclerView.ViewHolder {
        public CommonVH(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
