/*
 * Consumer that passes each HTML string it receives to PelisPlusScraper.findMatchingVideo. It
 * keeps no URL of its own.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class SearchConsumer implements Consumer<String> {

    private final PelisPlusScraper scraper;

    public SearchConsumer(PelisPlusScraper pelisPlusScraper) {
        this.scraper = pelisPlusScraper;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.scraper.findMatchingVideo(html);
    }
}
