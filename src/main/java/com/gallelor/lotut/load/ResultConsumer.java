package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class ResultConsumer implements Consumer {

    private final PageLoader loader;

    public ResultConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The argument must be a Response; another type throws ClassCastException here.
        this.loader.handleEmbedResponse((Response) obj);
    }
}
