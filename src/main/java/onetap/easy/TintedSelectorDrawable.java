package onetap.easy;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A selector {@link StateListDrawable} that tints its {@link Drawable}s
 * with a color for the current state.
 */
@SuppressLint("InlinedApi")
public final class TintedSelectorDrawable extends StateListDrawable {

    public ColorStateList tint;

    /**
     * Creates a new instance of this {@link TintedSelectorDrawable} using the same
     * {@code drawable} for both the {@link android.R.attr#state_selected selected}
     * and the default state.
     *
     * @param drawable      to apply the tint color.
     * @param tintList      colors to tint with, or null for no tint.
     */
    public TintedSelectorDrawable(Drawable drawable,
                                  ColorStateList tintList) {
        // mutate() gives the drawable its own state, so tinting it does not recolor other users of
        // the same resource.
        Drawable mutate = drawable.mutate();

        // The first matching state set wins, and the empty set matches every state, so it must be
        // added last.
        addState(new int[] { android.R.attr.state_selected}, mutate);
        addState(new int[0], mutate);

        tint = tintList;
    }

    /**
     * Creates a new instance of this {@link TintedSelectorDrawable} with a separate
     * drawable for the {@link android.R.attr#state_selected selected} state.
     *
     * @param drawable          drawable for the default state.
     * @param selectedDrawable  drawable for the selected state.
     * @param tintList          colors to tint with, or null for no tint.
     */
    public TintedSelectorDrawable(Drawable drawable,
                                  Drawable selectedDrawable,
                                  ColorStateList tintList) {
        Drawable mutate = drawable.mutate();

        Drawable mutateSelected = selectedDrawable.mutate();

        addState(new int[] { android.R.attr.state_selected }, mutateSelected);
        addState(new int[0], mutate);

        tint = tintList;
    }

    @Override
    public boolean onStateChange(int[] states) {
        if (tint != null) {
            // SRC_IN paints the state color through the drawable's alpha. With a null tint, no
            // filter is set here.
            super.setColorFilter(tint.getColorForState(states, tint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so onStateChange runs and the tint follows every state change.
        return true;
    }
}
