package com.gallelor.lotut.utils;

import android.net.Uri;

public class LinkUtils {

    private LinkUtils() {}

    /**
     * Turns a StreamSB-style link (…/e/ID, …/embed-ID.html or …/d/ID) into the JSON source that
     * answers with stream_data, SCHEME://HOST/sources/ID.
     */
    public static String clean(String link) {
        Uri uri = Uri.parse(link);
        String id = uri.getLastPathSegment().replaceFirst("^embed-", "").replaceFirst("\\.html$", "");
        return uri.getScheme() + "://" + uri.getAuthority() + "/sources/" + id;
    }

    public static String toSourceUrl(String link) {
        return clean(link);
    }
}
