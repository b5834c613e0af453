/*
 * Stateless RxJava error callback that forwards each Throwable to PageLoader.ignoreFailure; the
 * private constructor leaves INSTANCE as the only object.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class FailureReporter implements Consumer<Throwable> {
   public static final FailureReporter INSTANCE = new FailureReporter();

   private FailureReporter() {}

   @Override
   public final void accept(Throwable throwable) throws Exception {
      PageLoader.ignoreFailure(throwable);
   }
}
