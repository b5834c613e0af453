package com.gallelor.lotut.load;

public final class KeyedPageConsumer implements h.a.x0.g_2 {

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
    public final void a(Object obj) throws Exception {
        this.loader.handleDownloadPage(this.key, (String) obj);
    }
}
