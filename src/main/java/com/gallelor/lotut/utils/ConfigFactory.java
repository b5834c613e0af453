package com.gallelor.lotut.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.gallelor.lotut.model.ConfigProvider;
import com.gallelor.lotut.model.Cookie;

public class ConfigFactory {

    private ConfigFactory() {}

    /**
     * The cookie a visit in the app's WebView left for siteUrl, with the WebView's user agent, or
     * null when none is stored.
     */
    public static Cookie getCookie(ActivityContext activityContext, String siteUrl) {
        String cookie = CookieManager.getInstance().getCookie(siteUrl);
        if (cookie == null || cookie.isEmpty()) {
            return null;
        }
        return new Cookie(cookie, WebSettings.getDefaultUserAgent(activityContext.getContext()));
    }

    /**
     * The settings stored under name (keys domain, header and referer), or null when nothing is
     * stored.
     */
    public static ConfigProvider create(ActivityContext activityContext, String name) {
        SharedPreferences preferences = activityContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences.getAll().isEmpty()) {
            return null;
        }
        return new ConfigProvider(preferences.getString("domain", null), preferences.getString("header", null), preferences.getString("referer", null));
    }
}
