package h.a.u0;

import io.reactivex.disposables.Disposable;

/**
 * Stand-in for RxJava's Disposable under its shrunk name, handing on to the real subscription.
 */
public final class c_2 implements Disposable {

    private final Disposable disposable;

    public c_2(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
