/*
 * RxJava callback that passes each emitted string, named json here, to handleEvoloadJson on the
 * PageLoader supplied at construction.
 */
package com.gallelor.lotut.load;

import io.reactivex.functions.Consumer;

public final class StringSaveConsumer implements Consumer<String> {

    private final PageLoader loader;

    public StringSaveConsumer(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    @Override
    public final void accept(String json) throws Exception {
        this.loader.handleEvoloadJson(json);
    }
}
