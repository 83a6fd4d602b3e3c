// Stand-in for RxAndroid's AndroidSchedulers: a Scheduler that posts work to the main looper.
package io.reactivex.rxjava3.android.schedulers;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class AndroidSchedulers {
    private AndroidSchedulers() {
    }

    /**
     * Delays use RxJava's timer thread, unlike RxAndroid's postDelayed.
     */
    public static Scheduler mainThread() {
        // Looked up per task so a re-created main looper (e.g. a new test) is always used.
        return Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));
    }
}
