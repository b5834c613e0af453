/*
 * Stateless RxJava error callback that forwards each Throwable to PageLoader.ignoreError; its
 * private constructor keeps INSTANCE as the only object.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableRetryConsumer implements Consumer<Throwable> {
   public static final ThrowableRetryConsumer INSTANCE = new ThrowableRetryConsumer();

   private ThrowableRetryConsumer() {}

   @Override
   public final void accept(Throwable throwable) throws Exception {
      PageLoader.ignoreError(throwable);
   }
}
