/*
 * Stateless error consumer shared through INSTANCE; each throwable it receives goes to
 * PelisPlusScraper.propagateError.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class ErrorHandler implements Consumer<Throwable> {
    public static final ErrorHandler INSTANCE = new ErrorHandler();

    private ErrorHandler() {}

    @Override
    public final void accept(Throwable throwable) throws Exception {
        PelisPlusScraper.propagateError(throwable);
    }
}
