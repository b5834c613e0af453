package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxAndroid's AndroidSchedulers, which is served only as an AAR: the main thread is
 * a scheduler over a Handler on the main Looper.
 */
public final class AndroidSchedulers {

    private AndroidSchedulers() {}

    public static Scheduler mainThread() {
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
