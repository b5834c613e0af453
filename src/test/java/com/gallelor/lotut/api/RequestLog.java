package com.gallelor.lotut.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * Records every request that ApiClient sends from now on, as it goes out.
 */
public final class RequestLog {

    private RequestLog() {}

    public static List<Request> record() {
        List<Request> sent = Collections.synchronizedList(new ArrayList<>());
        ApiClient.client = ApiClient.client.newBuilder().addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
        return sent;
    }
}
