package h.a.s0.e;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for RxAndroid's AndroidSchedulers under its shrunk name: a() is the main thread.
 */
public final class a_2 {

    private a_2() {}

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
