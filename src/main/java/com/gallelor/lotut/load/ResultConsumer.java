/*
 * RxJava callback that passes each Retrofit Response<ResponseBody> unchanged to
 * handleEmbedResponse on the PageLoader given at construction, without attaching any key.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ResultConsumer implements Consumer<Response<ResponseBody>> {

    private final PageLoader loader;

    public ResultConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void accept(Response<ResponseBody> response) throws Exception {
        this.loader.handleEmbedResponse(response);
    }
}
