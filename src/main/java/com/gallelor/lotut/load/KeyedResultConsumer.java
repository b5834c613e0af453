package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class KeyedResultConsumer implements Consumer {

    private final PageLoader loader;

    private final String key;

    /**
     * The key is fixed per instance, so every result is passed on paired with it.
     */
    public KeyedResultConsumer(PageLoader pageLoader, String str) {
        this.loader = pageLoader;
        this.key = str;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        this.loader.handleGmPlayerResponse(this.key, (Response) obj);
    }
}
