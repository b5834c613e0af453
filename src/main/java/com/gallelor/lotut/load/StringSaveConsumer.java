package com.gallelor.lotut.load;

public final class StringSaveConsumer implements h.a.x0.g_2 {

    private final PageLoader loader;

    public StringSaveConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void a(Object obj) throws Exception {
        // The string is passed through unchanged; a non-String fails the cast.
        this.loader.handleEvoloadJson((String) obj);
    }
}
