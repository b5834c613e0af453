package h.a.x0;

import io.reactivex.functions.Consumer;

/**
 * Stand-in for RxJava's Consumer under its shrunk name: a() is the callback, and accept hands on
 * to it, so a g_2 goes wherever a Consumer does.
 */
public interface g_2<T> extends Consumer<T> {

    void a(T t) throws Exception;

    @Override
    default void accept(T t) throws Exception {
        a(t);
    }
}
