/*
 * RxJava callback that forwards each emitted HTML string unchanged to handleSearchHtml on the
 * PageLoader supplied at construction.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class PageLoadConsumer implements Consumer<String> {

    private final PageLoader loader;

    public PageLoadConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.loader.handleSearchHtml(html);
    }
}
