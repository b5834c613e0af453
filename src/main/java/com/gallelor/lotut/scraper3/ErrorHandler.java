package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class ErrorHandler implements Consumer {
    public static final ErrorHandler INSTANCE = new ErrorHandler();

    private ErrorHandler() {}

    @Override
    public final void accept(Object obj) throws Exception {
        PelisPlusScraper.propagateError((Throwable) obj);
    }
}
