package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class FailureReporter implements Consumer {
   public static final FailureReporter INSTANCE = new FailureReporter();

   private FailureReporter() {}

   @Override
   public final void accept(Object obj) throws Exception {
      // A non-Throwable argument makes this cast throw ClassCastException.
      PageLoader.ignoreFailure((Throwable)obj);
   }
}
