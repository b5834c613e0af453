/*
 * Receives each caught URL together with the loader's page and its user agent.
 */
package com.gallelor.lotut.webview;

public interface SnifferListener {
    void onSniffed(String url, String page, String userAgent);
}
