/*
 * Consumer that passes each parsed JSON answer to PelisPlusScraper.handleSbplayJson. It keeps only
 * the scraper it reports to.
 */
package com.gallelor.lotut.scraper3;

import com.google.gson.JsonElement;

import io.reactivex.functions.Consumer;

public final class ConfigHeaderConsumer implements Consumer<JsonElement> {

    private final PelisPlusScraper scraper;

    public ConfigHeaderConsumer(PelisPlusScraper pelisPlusScraper) {
        this.scraper = pelisPlusScraper;
    }

    @Override
    public final void accept(JsonElement json) throws Exception {
        this.scraper.handleSbplayJson(json);
    }
}
