package com.gallelor.lotut.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * Every request that ApiClient sends once it is recording, as it goes out.
 */
public final class RequestLog {

    public final List<Request> sent = Collections.synchronizedList(new ArrayList<>());

    private RequestLog() {}

    public static RequestLog record() {
        RequestLog log = new RequestLog();
        ApiClient.client = ApiClient.client.newBuilder().addNetworkInterceptor(chain -> {
            log.sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
        return log;
    }

    /**
     * Each request as HOST/PATH?QUERY, with the host it was sent for.
     */
    public List<String> asked() {
        List<String> urls = new ArrayList<>();
        for (Request request : new ArrayList<>(sent)) {
            String query = request.url().query();
            urls.add(request.header("Host") + request.url().encodedPath() + (query == null ? "" : "?" + query));
        }
        return urls;
    }

    public Request request(String url) {
        return sent.get(asked().indexOf(url));
    }
}
