package h.a;

import h.a.u0.c_2;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

/**
 * Stand-in for RxJava's Observable under its shrunk name, as ApiClient returns it: c() is
 * subscribeOn, a() observeOn and b() subscribe.
 */
public final class b0_2<T> {

    private final Observable<T> observable;

    public b0_2(Observable<T> observable) {
        this.observable = observable;
    }

    public b0_2<T> c(Scheduler scheduler) {
        return new b0_2<>(observable.subscribeOn(scheduler));
    }

    public b0_2<T> a(Scheduler scheduler) {
        return new b0_2<>(observable.observeOn(scheduler));
    }

    public c_2 b(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return new c_2(observable.subscribe(onNext, onError));
    }
}
