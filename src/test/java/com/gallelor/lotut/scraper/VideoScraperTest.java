/*
 * Tests VideoScraper, which searches the supernova.to stub for a title, follows the bcg links of
 * the page it opens and emits one video per source. Every scraper here is built with the cookie
 * sid=1 and agent Agent/1, and season is always 1. The listener stores host, quality and URL. Some
 * tests run the whole path from start; others call one step, such as parseBcgLinks, fetchUpstream,
 * parseSources or checkVideoPage, on inputs they build.
 */
package com.gallelor.lotut.scraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallelor.lotut.api.RequestLog;
import com.gallelor.lotut.api.SiteServer;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.load.Launcher;
import com.gallelor.lotut.model.Cookie;
import com.gallelor.lotut.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoScraperTest {

    /**
     * The expected Mixdrop and Upstream rows, which the tests for the full search and for the
     * links 7 and 3 share.
     */
    private static final String MIXDROP = "Pvn - Mixdrop · HQ · https://s1.mxcontent.net/v/br7.mp4";
    private static final String UPSTREAM = "Pvn - Upstream · HQ · https://s3.upstreamcdn.co/hls/br3/index-v1-a1.m3u8";

    private final List<String> rows = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void serve() throws Exception {
        SiteServer.start(new File("stubs/sites"));
    }

    private VideoScraper scraper(String title, String altTitle, int type, int episode) {
        // The numbers are type, then season fixed at 1, then episode.
        VideoScraper scraper = new VideoScraper(new EpisodeInfo(202, title, altTitle, type, 1, episode), new Cookie("sid=1", "Agent/1"));
        scraper.setListener(video -> rows.add(video.getHost() + " · " + video.getQuality() + " · " + video.getUrl()));
        return scraper;
    }

    /**
     * Wraps each given id as a bcg anchor pointing to supernova.to/go/<id>, so each id selects one
     * stub player. The movie scraper parses the result, then idles until rows settles.
     */
    private void follow(String... links) throws Exception {
        StringBuilder html = new StringBuilder();
        for (String link : links) {
            html.append("<a class=\"bcg\" href=\"https://supernova.to/go/").append(link).append("\">go</a>");
        }
        scraper("Blue River", "2019", 0, 0).parseBcgLinks(html.toString());
        Launcher.idle(rows::size);
    }

    @Test
    public void movieOpensTheEntryHoldingTitleAndAltTitle() throws Exception {
        scraper("Blue River", "2019", 0, 0).start();
        Launcher.idle(rows::size);
        // Opening Blue River with 2019 gives exactly these three rows: Mixdrop and Upstream at HQ,
        // and Vidlox at the 1080p read from its page.
        assertEquals(new HashSet<>(Arrays.asList(MIXDROP, UPSTREAM,
                "Pvn - Vidlox · 1080p · https://vidlox.me/embed-br1.html")), new HashSet<>(rows));
    }

    @Test
    public void seriesOpensTheEpisodeOfItsSeason() throws Exception {
        scraper("Night Shift", "2021", 1, 2).start();
        Launcher.idle(rows::size);
        assertTrue(rows.toString(), rows.contains("Pvn - Mixdrop · HQ · https://s1.mxcontent.net/v/ns12.mp4"));
        // The series run gives exactly three rows, among them the Mixdrop video for ns12.
        assertEquals(3, rows.size());
    }

    @Test
    public void mixdropAndUpstreamEmbedsGiveTheirSources() throws Exception {
        follow("7", "3");
        assertEquals(new HashSet<>(Arrays.asList(MIXDROP, UPSTREAM)), new HashSet<>(rows));
    }

    @Test
    public void vidloxPageGivesItsQualityAndDeletedVideobinNothing() throws Exception {
        // Link 1 is a Vidlox page that gives 1080p, and link 2 is a Videobin page marked deleted
        // that gives no row.
        follow("1", "2");
        assertEquals(Collections.singletonList("Pvn - Vidlox · 1080p · https://vidlox.me/embed-br1.html"), rows);
    }

    @Test
    public void doodPassAnswerIsDecoded() throws Exception {
        follow("4");
        assertEquals(1, rows.size());
        // The decoded URL has ten random word characters after the id, then the token tok4 and a
        // numeric expiry, so the test matches a pattern instead of a fixed string.
        assertTrue(rows.get(0), rows.get(0).matches("Pvn - Dood · 720p · https://ab\\.dood\\.video/ns4~\\w{10}\\?token=tok4&expiry=\\d+"));
    }

    @Test
    public void wootlyFramesGiveTheGrabbedLink() throws Exception {
        RequestLog log = RequestLog.record();
        follow("5");
        assertEquals(Collections.singletonList("Pvn - Wootly · 720p · https://cdn.wootly.ch/ns5.mp4"), rows);
        // The grabd request must carry both cookies, wt=5 and wk=ns5, joined as one cookie header.
        assertEquals("wt=5; wk=ns5", log.request("www.wootly.ch/grabd?t=k5&id=ns5").header("cookie"));
    }

    @Test
    public void upstreamGivesItsPlaylistOrTheUrlWhenTheRequestFails() throws Exception {
        VideoScraper scraper = scraper("Blue River", "2019", 0, 0);
        scraper.fetchUpstream("https://upstream.to/embed-br3.html");
        // The second embed's request fails, so its embed URL itself is emitted. Both Upstream rows
        // here have 720p, unlike the HQ rows from follow.
        scraper.fetchUpstream("https://upstream.to/embed-gone.html");
        Launcher.idle(rows::size);
        assertEquals(new HashSet<>(Arrays.asList("Pvn - Upstream · 720p · https://s3.upstreamcdn.co/hls/br3/index-v1-a1.m3u8",
                "Pvn - Upstream · 720p · https://upstream.to/embed-gone.html")), new HashSet<>(rows));
    }

    @Test
    public void nothingArrivesAfterRelease() throws Exception {
        VideoScraper scraper = scraper("Blue River", "2019", 0, 0);
        scraper.start();
        // release is called straight after start, so nothing from the search may arrive.
        scraper.release();
        Launcher.idle(rows::size);
        assertEquals(Collections.emptyList(), rows);
    }

    @Test
    public void sourcesListGivesOneVideoPerLink() throws Exception {
        VideoScraper scraper = scraper("Blue River", "2019", 0, 0);
        Video video = new Video();
        video.setHost("Pvn - Mixdrop");
        video.setQuality("HQ");
        // Each quoted link in the sources list becomes its own video with the given host and
        // quality.
        scraper.parseSources(video, "var a = 1;\nsources: [\"https://a.test/1.mp4\", \"https://a.test/2.mp4\"]\n};");
        // A relative path in the sources list gives no video, so only the two rows from the first
        // call appear.
        scraper.parseSources(video, "sources: [\"/relative.mp4\"]");
        assertEquals(Arrays.asList("Pvn - Mixdrop · HQ · https://a.test/1.mp4", "Pvn - Mixdrop · HQ · https://a.test/2.mp4"), rows);
    }

    @Test
    public void pageCheckReadsQualityAndDeletedMarkers() throws Exception {
        VideoScraper scraper = scraper("Blue River", "2019", 0, 0);
        // The first two pages give their own quality, and auto gives HQ. Both deleted markers give
        // nothing, so five pages yield three rows.
        String[] pages = {"<p>720p</p>", "<p>480p</p>", "<p>auto</p>", "<p>Video Was Deleted</p>", "<p>404 Video not found</p>"};
        for (String page : pages) {
            Video video = new Video();
            video.setHost("Pvn - Vidlox");
            video.setUrl("https://vidlox.me/x");
            scraper.checkVideoPage(video, page);
        }
        assertEquals(Arrays.asList("Pvn - Vidlox · 720p · https://vidlox.me/x", "Pvn - Vidlox · 480p · https://vidlox.me/x",
                "Pvn - Vidlox · HQ · https://vidlox.me/x"), rows);
    }
}
