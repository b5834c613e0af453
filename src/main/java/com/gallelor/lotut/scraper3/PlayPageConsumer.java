package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class PlayPageConsumer implements Consumer {

    private final PelisPlusScraper scraper;

    private final String url;

    public PlayPageConsumer(PelisPlusScraper pelisPlusScraper, String url) {
        this.scraper = pelisPlusScraper;
        this.url = url;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        this.scraper.extractSources(this.url, (String) obj);
    }
}
