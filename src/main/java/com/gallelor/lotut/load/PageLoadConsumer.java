package com.gallelor.lotut.load;

public final class PageLoadConsumer implements h.a.x0.g_2 {

    private final PageLoader loader;

    public PageLoadConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void a(Object obj) throws Exception {
        // A non-String argument makes this cast throw ClassCastException.
        this.loader.handleSearchHtml((String) obj);
    }
}
