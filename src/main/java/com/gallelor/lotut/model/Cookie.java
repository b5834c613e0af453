package com.gallelor.lotut.model;

/**
 * The cookie a site left in the WebView, with the user agent that must go with it.
 */
public class Cookie {
    private final String cookie;
    private final String userAgent;

    public Cookie(String cookie, String userAgent) {
        this.cookie = cookie;
        this.userAgent = userAgent;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
