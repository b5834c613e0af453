/*
 * Captures a key at construction so that each Retrofit Response<ResponseBody> emitted to this
 * RxJava callback reaches PageLoader.handleGmPlayerResponse paired with that key.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class KeyedResultConsumer implements Consumer<Response<ResponseBody>> {

    private final PageLoader loader;

    /**
     * Fixed for the life of the instance, so every response this consumer receives is tagged with
     * the same key.
     */
    private final String key;

    public KeyedResultConsumer(PageLoader pageLoader, String key) {
        this.loader = pageLoader;
        this.key = key;
    }

    @Override
    public final void accept(Response<ResponseBody> response) throws Exception {
        this.loader.handleGmPlayerResponse(this.key, response);
    }
}
