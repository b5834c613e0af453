/*
 * Stateless error consumer shared through INSTANCE; each throwable it receives is passed to
 * PelisPlusScraper.propagateError.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class ApiErrorHandler implements Consumer<Throwable> {
    public static final ApiErrorHandler INSTANCE = new ApiErrorHandler();

    private ApiErrorHandler() {}

    @Override
    public final void accept(Throwable throwable) throws Exception {
        PelisPlusScraper.propagateError(throwable);
    }
}
