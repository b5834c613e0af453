/*
 * Stateless error consumer shared through INSTANCE; each throwable goes to
 * PelisPlusScraper.propagateCancel, not to propagateError.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class EpisodeErrorHandler implements Consumer<Throwable> {
    public static final EpisodeErrorHandler INSTANCE = new EpisodeErrorHandler();

    private EpisodeErrorHandler() {}

    @Override
    public final void accept(Throwable throwable) throws Exception {
        PelisPlusScraper.propagateCancel(throwable);
    }
}
