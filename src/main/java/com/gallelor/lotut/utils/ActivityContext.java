package com.gallelor.lotut.utils;

import android.content.Context;

/**
 * Holds the context that ConfigFactory reads the stored cookies and settings with.
 */
public class ActivityContext {
    private final Context context;

    public ActivityContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
