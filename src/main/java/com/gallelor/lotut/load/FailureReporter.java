package com.gallelor.lotut.load;

public final class FailureReporter implements h.a.x0.g_2 {
   public static final FailureReporter INSTANCE = new FailureReporter();

   private FailureReporter() {}

   @Override
   public final void a(Object obj) throws Exception {
      // A non-Throwable argument makes this cast throw ClassCastException.
      PageLoader.ignoreFailure((Throwable)obj);
   }
}
