/*
 * Wraps OkHttp calls in RxJava Observables with three result shapes: text, parsed JSON, or the
 * whole response. Each public method builds a Request through request(), adding cookieHeaders or a
 * form body where needed, and hands it to text, json or response. Those delay the network call
 * with fromCallable until subscription. text and json read through read, which uses the shared
 * client. response goes through execute, which uses a copy of the client that does not follow
 * redirects and buffers the body. The many aliases lead into these same few paths.
 */
package com.gallelor.lotut.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gallelor.lotut.model.Cookie;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Every request the sources make. Each call is made when it is subscribed to. Calls that return a
 * body follow redirects and fail on an answer that is not 2xx; calls that return the response
 * follow none, so their callers can read the code and the Location.
 */
public class ApiClient {

    /**
     * Package-private and not final, so code in this package can replace the client that every
     * call uses.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * Only static members, so no instance is ever needed.
     */
    private ApiClient() {}

    public static Observable<String> get(String url) {
        return getWithHeaders(url, Collections.emptyMap());
    }

    public static Observable<String> fetch(String url) {
        return get(url);
    }

    public static Observable<String> fetchEmbed(String url) {
        return get(url);
    }

    public static Observable<String> getPage(String url) {
        return get(url);
    }

    /**
     * The Request is built when this method is called, not on subscribe. A malformed URL or a null
     * header name or value therefore throws at once instead of reaching onError.
     */
    public static Observable<String> getWithHeaders(String url, Map<String, String> headers) {
        return text(request(url, headers).build());
    }

    public static Observable<String> fetchWithHeaders(String url, Map<String, String> headers) {
        return getWithHeaders(url, headers);
    }

    public static Observable<String> getPageWithHeaders(String url, Map<String, String> headers) {
        return getWithHeaders(url, headers);
    }

    public static Observable<String> fetchWithCookie(String url, Cookie cookie) {
        // cookieHeaders reads the cookie at call time, so a null Cookie throws here rather than
        // inside the Observable.
        return getWithHeaders(url, cookieHeaders(cookie));
    }

    public static Observable<String> getPageWithCookie(String url, Cookie cookie) {
        return fetchWithCookie(url, cookie);
    }

    public static Observable<String> fetchReferer(String url, String referer) {
        return getWithHeaders(url, Collections.singletonMap("referer", referer));
    }

    /**
     * Both headers must be non-null, because Headers.of rejects null values when the request is
     * built.
     */
    public static Observable<String> fetchGrab(String url, String referer, String cookie) {
        Map<String, String> headers = new HashMap<>();
        headers.put("referer", referer);
        headers.put("cookie", cookie);
        return getWithHeaders(url, headers);
    }

    public static Observable<String> postWithCookie(String url, Cookie cookie, Map<String, String> form) {
        // Sends the form as an application/x-www-form-urlencoded POST along with the cookie and
        // user-agent headers.
        return text(request(url, cookieHeaders(cookie)).post(form(form)).build());
    }

    public static Observable<String> postPage(String url, Map<String, String> form) {
        return text(request(url, Collections.emptyMap()).post(form(form)).build());
    }

    public static Observable<JsonElement> getJson(String url) {
        return getJsonWithHeaders(url, Collections.emptyMap());
    }

    public static Observable<JsonElement> getSourceJson(String url) {
        return getJson(url);
    }

    public static Observable<JsonElement> getJsonWithHeaders(String url, Map<String, String> headers) {
        return json(request(url, headers).build());
    }

    public static Observable<JsonElement> getApi(String url, String referer) {
        return getJsonWithHeaders(url, Collections.singletonMap("referer", referer));
    }

    /**
     * Posts an empty form body, which still makes the request a POST, and parses the answer as
     * JSON.
     */
    public static Observable<JsonElement> postWithHeader(String url, Map<String, String> headers) {
        return json(request(url, headers).post(form(Collections.emptyMap())).build());
    }

    /**
     * Unlike the text and JSON calls, a non-2xx answer does not fail here. It arrives as a
     * Response whose code and Location header the caller can read.
     */
    public static Observable<Response<ResponseBody>> fetchResponse(String url, Map<String, String> headers) {
        return response(request(url, headers).build());
    }

    public static Observable<Response<ResponseBody>> getResponse(String url) {
        return fetchResponse(url, Collections.emptyMap());
    }

    public static Observable<Response<ResponseBody>> fetchPageWithCookie(String url, Cookie cookie) {
        return fetchResponse(url, cookieHeaders(cookie));
    }

    public static Observable<Response<ResponseBody>> post(String url, Map<String, String> form, Map<String, String> headers) {
        return response(request(url, headers).post(form(form)).build());
    }

    public static Observable<Response<ResponseBody>> postForm(String url, Map<String, String> form, Map<String, String> headers) {
        return post(url, form, headers);
    }

    /**
     * Request.Builder.url throws IllegalArgumentException on a URL it cannot parse. An empty map
     * gives a request with no extra headers.
     */
    private static Request.Builder request(String url, Map<String, String> headers) {
        return new Request.Builder().url(url).headers(Headers.of(headers));
    }

    /**
     * Both values go on every cookie call, because the cookie is sent with the user agent that
     * goes with it.
     */
    private static Map<String, String> cookieHeaders(Cookie cookie) {
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", cookie.getCookie());
        headers.put("user-agent", cookie.getUserAgent());
        return headers;
    }

    /**
     * Fields follow the map's iteration order, which a HashMap leaves unspecified. An empty map
     * gives an empty body.
     */
    private static FormBody form(Map<String, String> form) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        return body.build();
    }

    /**
     * fromCallable runs nothing until subscription, and each new subscription sends the request
     * again.
     */
    private static Observable<String> text(Request request) {
        return Observable.fromCallable(() -> read(request));
    }

    private static Observable<JsonElement> json(Request request) {
        // Malformed text makes JsonParser throw JsonSyntaxException, which the Observable delivers
        // as an error.
        return Observable.fromCallable(() -> JsonParser.parseString(read(request)));
    }

    private static Observable<Response<ResponseBody>> response(Request request) {
        return Observable.fromCallable(() -> execute(request));
    }

    private static String read(Request request) throws IOException {
        try (okhttp3.Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }

    private static Response<ResponseBody> execute(Request request) throws IOException {
        // A new client without redirect following is built for each call, so a 302 comes back as
        // it is instead of being followed.
        try (okhttp3.Response raw = client.newBuilder().followRedirects(false).build().newCall(request).execute()) {
            // The body is copied into a fresh ResponseBody because the raw response, and its
            // stream, close when the try block ends.
            ResponseBody body = ResponseBody.create(raw.body().contentType(), raw.body().bytes());
            // isSuccessful means a code from 200 to 299. A 301 or 302 therefore becomes
            // Response.error, which still carries the code, the headers and the buffered body.
            return raw.isSuccessful() ? Response.success(body, raw) : Response.error(body, raw);
        }
    }
}
