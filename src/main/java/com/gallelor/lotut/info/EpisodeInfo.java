package com.gallelor.lotut.info;

/**
 * The title the sources look up: a movie (type 0) or one episode of a series (type 1). The
 * sources ask for the same values under other names too.
 */
public class EpisodeInfo {
    private final int id;
    private final String title;
    private final String altTitle;
    private final int type;
    private final int season;
    private final int episode;

    public EpisodeInfo(int id, String title, String altTitle, int type, int season, int episode) {
        this.id = id;
        this.title = title;
        this.altTitle = altTitle;
        this.type = type;
        this.season = season;
        this.episode = episode;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public int getType() {
        return type;
    }

    public int getSiteType() {
        return type;
    }

    public int getSeason() {
        return season;
    }

    public int getSeasonId() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    public int getChapter() {
        return episode;
    }
}
