package onetap.easy;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Deprecated callback that receives a context and two Glide objects.
 */
@Deprecated
public interface OptionsApplier {

    /**
     * All three arguments are declared non-null.
     */
    void applyOptions(@NonNull Context context,
                      @NonNull com.bumptech.glide.GlideBuilder builder,
                      @NonNull com.bumptech.glide.caNr options);
}
