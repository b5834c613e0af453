/*
 * Consumer that passes each retrofit Response, with its status code, headers and body, to
 * PelisPlusScraper.handleFembedResponse.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class FembedConsumer implements Consumer<Response<ResponseBody>> {

    private final PelisPlusScraper scraper;

    public FembedConsumer(PelisPlusScraper pelisPlusScraper) {
        this.scraper = pelisPlusScraper;
    }

    @Override
    public final void accept(Response<ResponseBody> response) throws Exception {
        this.scraper.handleFembedResponse(response);
    }
}
