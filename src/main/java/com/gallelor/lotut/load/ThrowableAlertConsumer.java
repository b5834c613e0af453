package com.gallelor.lotut.load;

public final class ThrowableAlertConsumer implements h.a.x0.g_2 {
   public static final ThrowableAlertConsumer INSTANCE = new ThrowableAlertConsumer();

   private ThrowableAlertConsumer() {}

   @Override
   public final void a(Object obj) throws Exception {
      // The argument must be a Throwable; any other type fails the cast.
      PageLoader.ignoreError((Throwable)obj);
   }
}
