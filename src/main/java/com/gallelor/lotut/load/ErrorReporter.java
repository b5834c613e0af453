/*
 * RxJava error callback that hands each Throwable to PageLoader.ignoreError; it keeps no state, so
 * one shared instance suffices.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ErrorReporter implements Consumer<Throwable> {
   public static final ErrorReporter INSTANCE = new ErrorReporter();

   private ErrorReporter() {}

   @Override
   public final void accept(Throwable throwable) throws Exception {
      PageLoader.ignoreError(throwable);
   }
}
