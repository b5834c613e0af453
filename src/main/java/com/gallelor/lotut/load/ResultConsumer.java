package com.gallelor.lotut.load;

import m.m_2;

public final class ResultConsumer implements h.a.x0.g_2 {

    private final PageLoader loader;

    public ResultConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void a(Object obj) throws Exception {
        // The argument must be an m_2; another type throws ClassCastException here.
        this.loader.handleEmbedResponse((m_2) obj);
    }
}
