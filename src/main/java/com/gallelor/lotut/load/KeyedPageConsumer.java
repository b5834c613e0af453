/*
 * Binds a key to a PageLoader so that an RxJava String stream, whose callback receives only the
 * HTML, can call handleDownloadPage with both.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class KeyedPageConsumer implements Consumer<String> {

    private final PageLoader loader;

    private final String key;

    public KeyedPageConsumer(PageLoader pageLoader, String key) {
        this.loader = pageLoader;
        this.key = key;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.loader.handleDownloadPage(this.key, html);
    }
}
