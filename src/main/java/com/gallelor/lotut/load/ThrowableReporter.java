package com.gallelor.lotut.load;

public final class ThrowableReporter implements h.a.x0.g_2 {
   /**
    * Stateless, and the private constructor keeps this the only instance.
    */
   public static final ThrowableReporter INSTANCE = new ThrowableReporter();

   private ThrowableReporter() {}

   @Override
   public final void a(Object obj) throws Exception {
      PageLoader.ignoreError((Throwable)obj);
   }
}
