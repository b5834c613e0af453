package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class KeyedPageConsumer implements Consumer {

    private final PageLoader loader;

    private final String key;

    /**
     * The key is captured once; each page string is passed on paired with it.
     */
    public KeyedPageConsumer(PageLoader pageLoader, String str) {
        this.loader = pageLoader;
        this.key = str;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        this.loader.handleDownloadPage(this.key, (String) obj);
    }
}
