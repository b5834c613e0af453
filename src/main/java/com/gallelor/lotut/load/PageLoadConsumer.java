package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class PageLoadConsumer implements Consumer {

    private final PageLoader loader;

    public PageLoadConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // A non-String argument makes this cast throw ClassCastException.
        this.loader.handleSearchHtml((String) obj);
    }
}
