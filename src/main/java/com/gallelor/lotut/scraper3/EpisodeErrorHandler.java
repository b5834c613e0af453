package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class EpisodeErrorHandler implements Consumer {
    public static final EpisodeErrorHandler INSTANCE = new EpisodeErrorHandler();

    private EpisodeErrorHandler() {}

    @Override
    public final void accept(Object obj) throws Exception {
        PelisPlusScraper.propagateCancel((Throwable) obj);
    }
}
