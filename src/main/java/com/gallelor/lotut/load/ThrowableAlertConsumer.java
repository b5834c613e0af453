package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableAlertConsumer implements Consumer {
   public static final ThrowableAlertConsumer INSTANCE = new ThrowableAlertConsumer();

   private ThrowableAlertConsumer() {}

   @Override
   public final void accept(Object obj) throws Exception {
      // The argument must be a Throwable; any other type fails the cast.
      PageLoader.ignoreError((Throwable)obj);
   }
}
