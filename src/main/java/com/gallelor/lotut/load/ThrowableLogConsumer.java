package com.gallelor.lotut.load;

public final class ThrowableLogConsumer implements h.a.x0.g_2 {
   /**
    * Holds no state, so this one shared instance serves every caller.
    */
   public static final ThrowableLogConsumer INSTANCE = new ThrowableLogConsumer();

   private ThrowableLogConsumer() {}

   @Override
   public final void a(Object obj) throws Exception {
      PageLoader.ignoreError((Throwable)obj);
   }
}
