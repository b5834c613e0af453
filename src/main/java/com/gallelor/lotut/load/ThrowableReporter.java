/*
 * RxJava error callback that hands every Throwable to PageLoader.ignoreError; being stateless, it
 * is exposed only through the shared INSTANCE.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableReporter implements Consumer<Throwable> {
   public static final ThrowableReporter INSTANCE = new ThrowableReporter();

   private ThrowableReporter() {}

   @Override
   public final void accept(Throwable throwable) throws Exception {
      PageLoader.ignoreError(throwable);
   }
}
