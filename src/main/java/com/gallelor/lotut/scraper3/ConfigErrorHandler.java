package com.gallelor.lotut.scraper3;

import io.reactivex.functions.Consumer;

public final class ConfigErrorHandler implements Consumer {
    public static final ConfigErrorHandler INSTANCE = new ConfigErrorHandler();

    private ConfigErrorHandler() {}

    @Override
    public final void accept(Object obj) throws Exception {
        PelisPlusScraper.propagateCancel((Throwable) obj);
    }
}
