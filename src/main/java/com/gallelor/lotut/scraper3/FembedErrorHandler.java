/*
 * Stateless error consumer shared through INSTANCE; each throwable it receives goes to
 * PelisPlusScraper.propagateError.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class FembedErrorHandler implements Consumer<Throwable> {
    public static final FembedErrorHandler INSTANCE = new FembedErrorHandler();

    private FembedErrorHandler() {}

    @Override
    public final void accept(Throwable throwable) throws Exception {
        PelisPlusScraper.propagateError(throwable);
    }
}
