package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class StringSaveConsumer implements Consumer {

    private final PageLoader loader;

    public StringSaveConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The string is passed through unchanged; a non-String fails the cast.
        this.loader.handleEvoloadJson((String) obj);
    }
}
