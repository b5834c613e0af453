package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class SourcesPageConsumer implements Consumer {

    private final PelisPlusScraper scraper;

    public SourcesPageConsumer(PelisPlusScraper pelisPlusScraper) {
        this.scraper = pelisPlusScraper;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        this.scraper.parseVideoList((String) obj);
    }
}
