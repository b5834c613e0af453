package com.gallelor.lotut.load;

import m.m_2;

public final class KeyedResultConsumer implements h.a.x0.g_2 {

    private final PageLoader loader;

    private final String key;

    /**
     * The key is fixed per instance, so every result is passed on paired with it.
     */
    public KeyedResultConsumer(PageLoader pageLoader, String str) {
        this.loader = pageLoader;
        this.key = str;
    }

    @Override
    public final void a(Object obj) throws Exception {
        this.loader.handleGmPlayerResponse(this.key, (m_2) obj);
    }
}
