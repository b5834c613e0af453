package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class ApiErrorHandler implements Consumer {
    public static final ApiErrorHandler INSTANCE = new ApiErrorHandler();

    private ApiErrorHandler() {}

    @Override
    public final void accept(Object obj) throws Exception {
        PelisPlusScraper.propagateError((Throwable) obj);
    }
}
