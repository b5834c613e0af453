package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableRetryConsumer implements Consumer {
   public static final ThrowableRetryConsumer INSTANCE = new ThrowableRetryConsumer();

   private ThrowableRetryConsumer() {}

   @Override
   public final void accept(Object obj) throws Exception {
      // Only Throwable arguments work; other types throw ClassCastException here.
      PageLoader.ignoreError((Throwable)obj);
   }
}
