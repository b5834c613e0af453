/*
 * Holds no state and forwards each Throwable it receives to PageLoader.ignoreError, so the single
 * shared INSTANCE can serve every subscription.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableLogConsumer implements Consumer<Throwable> {
   public static final ThrowableLogConsumer INSTANCE = new ThrowableLogConsumer();

   private ThrowableLogConsumer() {}

   @Override
   public final void accept(Throwable throwable) throws Exception {
      PageLoader.ignoreError(throwable);
   }
}
