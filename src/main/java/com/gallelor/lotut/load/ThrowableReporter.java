package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class ThrowableReporter implements Consumer {
   /**
    * Stateless, and the private constructor keeps this the only instance.
    */
   public static final ThrowableReporter INSTANCE = new ThrowableReporter();

   private ThrowableReporter() {}

   @Override
   public final void accept(Object obj) throws Exception {
      PageLoader.ignoreError((Throwable)obj);
   }
}
