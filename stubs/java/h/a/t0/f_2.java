package h.a.t0;

/**
 * Stand-in for RxJava's NonNull annotation under its shrunk name.
 */
public @interface f_2 {
}
