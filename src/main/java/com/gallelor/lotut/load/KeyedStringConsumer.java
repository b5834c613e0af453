package com.gallelor.lotut.load;

public final class KeyedStringConsumer implements h.a.x0.g_2 {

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
    public final void a(Object obj) throws Exception {
        this.loader.handlePlayerOptions(this.key, (String) obj);
    }
}
