package com.gallelor.lotut.provider;

import com.gallelor.lotut.model.Video;

public interface VideoListener {
    void onVideoFound(Video video);

    /**
     * An embed page that is handed on as it is, with the server it came from and that server's id.
     */
    void onEmbedFound(String url, String server, int id);
}
