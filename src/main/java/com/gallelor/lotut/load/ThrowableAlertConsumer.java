/*
 * Stateless RxJava error callback that forwards each Throwable to PageLoader.ignoreError; the
 * private constructor leaves INSTANCE as the only object.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableAlertConsumer implements Consumer<Throwable> {
   public static final ThrowableAlertConsumer INSTANCE = new ThrowableAlertConsumer();

   private ThrowableAlertConsumer() {}

   @Override
   public final void accept(Throwable throwable) throws Exception {
      PageLoader.ignoreError(throwable);
   }
}
