/*
 * Consumer that pairs each HTML answer with the URL fixed at construction and passes both to
 * PelisPlusScraper.extractSources.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class PlayPageConsumer implements Consumer<String> {

    private final PelisPlusScraper scraper;

    private final String url;

    public PlayPageConsumer(PelisPlusScraper pelisPlusScraper, String url) {
        this.scraper = pelisPlusScraper;
        this.url = url;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.scraper.extractSources(this.url, html);
    }
}
