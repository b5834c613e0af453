/*
 * Pairs the fixed key given at construction with each HTML string from an RxJava stream and passes
 * both to PageLoader.handlePlayerOptions.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class KeyedStringConsumer implements Consumer<String> {

    private final PageLoader loader;

    private final String key;

    public KeyedStringConsumer(PageLoader pageLoader, String key) {
        this.loader = pageLoader;
        this.key = key;
    }

    @Override
    public final void accept(String html) throws Exception {
        this.loader.handlePlayerOptions(this.key, html);
    }
}
