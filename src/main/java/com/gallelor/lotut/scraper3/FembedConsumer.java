package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class FembedConsumer implements Consumer {

    private final PelisPlusScraper scraper;

    public FembedConsumer(PelisPlusScraper pelisPlusScraper) {
        this.scraper = pelisPlusScraper;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        this.scraper.handleFembedResponse((Response) obj);
    }
}
