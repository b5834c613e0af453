package com.gallelor.lotut.load;

public final class ErrorReporter implements h.a.x0.g_2 {
   /**
    * No fields, so one shared instance is enough for all callers.
    */
   public static final ErrorReporter INSTANCE = new ErrorReporter();

   private ErrorReporter() {}

   @Override
   public final void a(Object obj) throws Exception {
      PageLoader.ignoreError((Throwable)obj);
   }
}
