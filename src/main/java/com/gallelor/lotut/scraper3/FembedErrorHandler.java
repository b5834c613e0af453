package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class FembedErrorHandler implements Consumer {
    public static final FembedErrorHandler INSTANCE = new FembedErrorHandler();

    private FembedErrorHandler() {}

    @Override
    public final void accept(Object obj) throws Exception {
        PelisPlusScraper.propagateError((Throwable) obj);
    }
}
