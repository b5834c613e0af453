package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class EmbedPageConsumer implements Consumer<String> {

    private final PelisPlusScraper scraper;

    private final String host;

    private final String page;

    /**
     * The Dood host and the embed page are kept, so the page's html is decoded against them.
     */
    public EmbedPageConsumer(PelisPlusScraper pelisPlusScraper, String host, String page) {
        this.scraper = pelisPlusScraper;
        this.host = host;
        this.page = page;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.scraper.handleEncodedSource(this.host, this.page, html);
    }
}
