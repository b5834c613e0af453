package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class KeyedStringConsumer implements Consumer {

    private final PageLoader loader;

    private final String key;

    /**
     * Each instance keeps its key, so every string passed on carries that same key.
     */
    public KeyedStringConsumer(PageLoader pageLoader, String str) {
        this.loader = pageLoader;
        this.key = str;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        this.loader.handlePlayerOptions(this.key, (String) obj);
    }
}
