package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class SourcesErrorHandler implements Consumer {
    public static final SourcesErrorHandler INSTANCE = new SourcesErrorHandler();

    private SourcesErrorHandler() {}

    @Override
    public final void accept(Object obj) throws Exception {
        PelisPlusScraper.propagateCancel((Throwable) obj);
    }
}
