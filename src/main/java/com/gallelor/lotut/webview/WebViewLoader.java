/*
 * Drives one hidden WebView. attach or init sets the activity and the page; setData, setUserAgent
 * and setListener are optional. start or prepare then builds the WebView with JavaScript on, load
 * renders the page, and destroy frees it. The user agent must be set before start, and load does
 * nothing before start. Interception never changes a request and only reports it.
 */
package com.gallelor.lotut.webview;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Loads a page in a WebView on the activity and hands every /sources/ request that the page makes
 * to the listener.
 */
public class WebViewLoader {
    private WeakReference<Activity> activityRef;
    private String url;
    private String data;
    private String userAgent;
    private SnifferListener listener;
    private WebView webView;

    public void setData(String data) {
        this.data = data;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void attach(WeakReference<Activity> activityRef, String url) {
        this.activityRef = activityRef;
        this.url = url;
    }

    public void init(WeakReference<Activity> activityRef, String url) {
        attach(activityRef, url);
    }

    public void setListener(SnifferListener listener) {
        this.listener = listener;
    }

    public void setCallback(SnifferListener listener) {
        setListener(listener);
    }

    public void start() {
        // attach must come first, or activityRef is null here. If the activity is already gone, no
        // WebView is built and later calls to load do nothing.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        if (userAgent != null) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String link = request.getUrl().toString();
                if (link.contains("/sources/") && listener != null) {
                    // Passes the loader's own url, not the frame that made the request. userAgent
                    // is null when none was set.
                    listener.onSniffed(link, url, userAgent);
                }
                // Returning null lets the WebView fetch the resource itself.
                return null;
            }
        });
    }

    public void prepare() {
        start();
    }

    public void load() {
        if (webView == null) {
            return;
        }
        if (data != null) {
            // Given HTML is rendered with url as its base, so relative links and the page origin
            // resolve against it.
            webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
            // Clearing the field makes a second destroy, and any later load, do nothing until
            // start builds a new WebView.
            webView = null;
        }
    }
}
