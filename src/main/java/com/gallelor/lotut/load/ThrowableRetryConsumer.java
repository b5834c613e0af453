package com.gallelor.lotut.load;

public final class ThrowableRetryConsumer implements h.a.x0.g_2 {
   public static final ThrowableRetryConsumer INSTANCE = new ThrowableRetryConsumer();

   private ThrowableRetryConsumer() {}

   @Override
   public final void a(Object obj) throws Exception {
      // Only Throwable arguments work; other types throw ClassCastException here.
      PageLoader.ignoreError((Throwable)obj);
   }
}
