package h.a.e1;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for RxJava's Schedulers under its shrunk name: b() is the io scheduler.
 */
public final class b_2 {

    private b_2() {}

    public static Scheduler b() {
        return Schedulers.io();
    }
}
