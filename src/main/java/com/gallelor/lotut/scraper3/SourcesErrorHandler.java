/*
 * Stateless error consumer shared through INSTANCE; each throwable goes to
 * PelisPlusScraper.propagateCancel, not to propagateError.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class SourcesErrorHandler implements Consumer<Throwable> {
    public static final SourcesErrorHandler INSTANCE = new SourcesErrorHandler();

    private SourcesErrorHandler() {}

    @Override
    public final void accept(Throwable throwable) throws Exception {
        PelisPlusScraper.propagateCancel(throwable);
    }
}
