/*
 * Consumer that passes each HTML string it receives to PelisPlusScraper.parseVideoList. It keeps
 * only the scraper.
 */
package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class SourcesPageConsumer implements Consumer<String> {

    private final PelisPlusScraper scraper;

    public SourcesPageConsumer(PelisPlusScraper pelisPlusScraper) {
        this.scraper = pelisPlusScraper;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.scraper.parseVideoList(html);
    }
}
