/*
 * Consumer that hands each parsed JSON answer to PelisPlusScraper.handleSourcesJson, together with
 * the host label given when it was built.
 */
package com.gallelor.lotut.scraper3;

import com.google.gson.JsonElement;

import io.reactivex.functions.Consumer;

public final class ApiResponseConsumer implements Consumer<JsonElement> {

    private final PelisPlusScraper scraper;

    /**
     * Fixed at construction, so one instance serves exactly one host.
     */
    private final String host;

    public ApiResponseConsumer(PelisPlusScraper pelisPlusScraper, String host) {
        this.scraper = pelisPlusScraper;
        this.host = host;
    }

    @Override
    public final void accept(JsonElement json) throws Exception {
        this.scraper.handleSourcesJson(this.host, json);
    }
}
