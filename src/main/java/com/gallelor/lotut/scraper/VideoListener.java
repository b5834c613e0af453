/*
 * Callback through which a scraper hands each video it finds to its listener.
 */
package com.gallelor.lotut.scraper;

import com.gallelor.lotut.model.Video;

public interface VideoListener {
    void onVideo(Video video);
}
