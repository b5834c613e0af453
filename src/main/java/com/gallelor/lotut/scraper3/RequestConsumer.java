package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class RequestConsumer implements Consumer<String> {

    private final PelisPlusScraper scraper;

    private final String url;

    private final String page;

    /**
     * The pass url and the Dood host are kept, so the answer is decoded against them.
     */
    public RequestConsumer(PelisPlusScraper pelisPlusScraper, String url, String page) {
        this.scraper = pelisPlusScraper;
        this.url = url;
        this.page = page;
    }

    @Override
    public final void accept(String answer) throws Exception {
        this.scraper.emitDoodVideo(this.url, this.page, answer);
    }
}
