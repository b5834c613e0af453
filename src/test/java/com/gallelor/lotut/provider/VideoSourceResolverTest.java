/*
 * Tests VideoSourceResolver against the stub sites: building the series9.la watching URL from an
 * EpisodeInfo, then picking server buttons from the episode HTML. It then sends each player link
 * to the path for its host and emits videos or embeds to a VideoListener. The listener writes each
 * video as host, quality, URL, referer and size, and each embed as server, the word embed, URL and
 * id. It also records any video delivered off the main looper; the After method checks that list,
 * so every test also checks the thread that callbacks run on. A session cookie for BASE_URL is set
 * before each test, which the resolver needs before it asks anything.
 */
package com.gallelor.lotut.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import com.google.gson.JsonParser;
import com.gallelor.lotut.api.RequestLog;
import com.gallelor.lotut.api.SiteServer;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.load.Launcher;
import com.gallelor.lotut.model.Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceResolverTest {

    /**
     * The expected SB rows, missing only the referer and size, which the tests append since they
     * change with the stored config.
     */
    private static final String MAIN = "Sis - Sbp main · 720 · https://sbplay2.xyz/hls/br8/master.m3u8 · ";
    private static final String BACKUP = "Sis - Sbp backup · 720 · https://sbplay2.xyz/hls/br8/backup.m3u8 · ";

    private final List<String> rows = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the URL of each video delivered from a thread other than the main looper's thread; it
     * must stay empty.
     */
    private final List<String> offMainThread = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private RequestLog log;

    @Before
    public void serve() throws Exception {
        SiteServer.start(new File("stubs/sites"));
        log = RequestLog.record();
        // Without this cookie the resolver sends nothing at all, as nothingIsAskedWithoutACookie
        // shows.
        CookieManager.getInstance().setCookie(VideoSourceResolver.BASE_URL, "sid=1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private VideoSourceResolver resolver() {
        VideoSourceResolver resolver = new VideoSourceResolver(new WeakReference<>(activity));
        resolver.setListener(new VideoListener() {
            @Override
            public void onVideoFound(Video video) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    offMainThread.add(video.getUrl());
                }
                // A null referer shows as the text null, and an empty one leaves nothing between
                // the dots, so tests can tell the two apart.
                rows.add(video.getHost() + " · " + video.getQuality() + " · " + video.getUrl() + " · " + video.getReferer() + " · " + video.getRealSize());
            }

            @Override
            public void onEmbedFound(String url, String server, int id) {
                rows.add(server + " · embed · " + url + " · " + id);
            }
        });
        return resolver;
    }

    @After
    public void videosArriveOnTheMainThread() {
        assertEquals(Collections.emptyList(), offMainThread);
    }


    @Test
    public void movieTakesTheFirstButtonOfEachServer() throws Exception {
        // A movie, where the three numbers are 0, is looked up as Blue-River with ep=0. Only the
        // first button of each server is followed, so the vidnext load page for br9t is never
        // asked.
        resolver().loadFromEpisodeInfo(new EpisodeInfo(101, "Blue River", "2019", 0, 0, 0), activity);
        Launcher.idle(rows::size);
        assertTrue(rows.toString(), rows.contains("Sis - Vidnext · 720p · https://cdn.vidnext.net/br9/index.m3u8 · null · 1.3"));
        assertTrue(log.asked().contains("series9.la/film/Blue-River/watching.html?ep=0"));
        assertFalse(log.asked().contains("vidnext.net/load.php?id=br9t"));
        // Seven rows in all come from the stub pages for this movie.
        assertEquals(7, rows.size());
    }

    @Test
    public void seriesTakesTheButtonOfTheEpisode() throws Exception {
        // Season 1 gives the slug Night-Shift-season-1, and the watching page is asked with ep=1.
        // Only the button for episode 2 is used, so nothing for ns91 appears.
        resolver().loadFromEpisodeInfo(new EpisodeInfo(202, "Night Shift", "2021", 1, 1, 2), activity);
        Launcher.idle(rows::size);
        assertTrue(log.asked().contains("series9.la/film/Night-Shift-season-1/watching.html?ep=1"));
        assertTrue(rows.toString(), rows.contains("Sis - Mixdrop · 720p · https://mixdrop.co/e/ns92 · https://mixdrop.co/ · 1.3"));
        assertTrue(rows.toString(), rows.stream().noneMatch(row -> row.contains("ns91")));
    }

    @Test
    public void nothingIsAskedWithoutACookie() throws Exception {
        CookieManager.getInstance().removeAllCookies(null);
        resolver().loadFromEpisodeInfo(new EpisodeInfo(101, "Blue River", "2019", 0, 0, 0), activity);
        Launcher.idle(rows::size);
        // Both the request log and the rows must stay empty once the cookie is removed.
        assertEquals(Collections.emptyList(), log.sent);
        assertEquals(Collections.emptyList(), rows);
    }

    @Test
    public void vidnextLinkIsEmittedDirectly() throws Exception {
        // episode-data 03 matches episode 3, and a vidnext.net/videos link is emitted as is, with
        // an empty referer and no request.
        resolver().loadEpisodeLinks(3, "<div class=le-server><div class=les-title>Vidnext</div>"
                + "<a class=btn-eps episode-data=03 player-data=https://vidnext.net/videos/ns3></a></div>");
        assertEquals(Collections.singletonList("Sis - Vidnext · 720p · https://vidnext.net/videos/ns3 ·  · 1.3"), rows);
    }

    @Test
    public void embedPageGivesOnlyItsFirstSource() throws Exception {
        // Only the first file of the first sources list is emitted; the second file and the backup
        // list are ignored.
        resolver().emitFirstSource("Vidnext", "setup({sources:[{file:'https://a.test/1.m3u8'},{file:'https://a.test/2.m3u8'}]\n"
                + "backup({sources:[{file:'https://a.test/3.m3u8'}]");
        assertEquals(Collections.singletonList("Sis - Vidnext · 720p · https://a.test/1.m3u8 · null · 1.3"), rows);
    }

    @Test
    public void streamingPageRoutesEachLinkServer() throws Exception {
        // The streaming page lists several link servers. Mixdrop arrives as an embed with id 6,
        // fcdn as two GG videos and embedsito as one video, each with the size for its quality.
        resolver().loadLinkServers("https://vidnext.net/streaming.php?id=br9");
        Launcher.idle(rows::size);
        assertEquals(new HashSet<>(Arrays.asList("Mixdrop · embed · https://mixdrop.co/e/br5 · 6",
                "Sis - GG · 480p · https://fcdn.stream/f/br6-480.mp4 · null · 0.9",
                "Sis - GG · 1080p · https://fcdn.stream/f/br6-1080.mp4 · null · 2.0",
                "Sis - Embedsito · 720p · https://embedsito.com/f/br7-720.mp4 · null · 1.3")), new HashSet<>(rows));
    }

    @Test
    public void fcdnLinkAsksTheSourceApi() throws Exception {
        // The scheme-relative link with a #poster fragment leads to a single request for the fcdn
        // source API, with the id br6 and no fragment.
        resolver().parseEpisodeServers("<div class=le-server><div class=les-title>Fembed</div><a class=btn-eps player-data=//fcdn.stream/v/br6#poster></a></div>");
        Launcher.idle(rows::size);
        assertEquals(Arrays.asList("fcdn.stream/api/source/br6"), log.asked());
        assertEquals(2, rows.size());
    }

    @Test
    public void sizesFollowTheLabel() throws Exception {
        // The size follows the first number of the label: 1080p (720) gives 2.0, 720p gives 1.3
        // and 360p gives 0.6. The entry with an empty file is skipped, so three rows remain.
        resolver().emitJsonSources(JsonParser.parseString("{\"data\":[{\"file\":\"https://a.test/1\",\"label\":\"1080p (720)\"},"
                + "{\"file\":\"https://a.test/2\",\"label\":\"720p\"},{\"file\":\"\",\"label\":\"480p\"},{\"file\":\"https://a.test/4\",\"label\":\"360p\"}]}"));
        assertEquals(Arrays.asList("Sis - GG · 1080p (720) · https://a.test/1 · null · 2.0", "Sis - GG · 720p · https://a.test/2 · null · 1.3",
                "Sis - GG · 360p · https://a.test/4 · null · 0.6"), rows);
    }

    @Test
    public void sbLinkIsAskedWithTheConfigHeader() throws Exception {
        // Stored sbplay preferences give a domain, a header line and a referer. The request still
        // goes to the link's own host, but it carries the header and the videos take the stored
        // referer.
        activity.getSharedPreferences("sbplay", Context.MODE_PRIVATE).edit()
                .putString("domain", "https://sb.test").putString("header", "X-Key: k1").putString("referer", "https://sb.test/").commit();
        resolver().parseEpisodeServers("<div class=le-server><div class=les-title>SB</div><a class=btn-eps player-data=https://sbplay2.xyz/e/br8?caption=en.vtt></a></div>");
        Launcher.idle(rows::size);
        // The caption query is dropped, and the link's e path becomes a sources path.
        assertEquals("sbplay2.xyz/sources/br8", log.asked().get(0));
        assertEquals("k1", log.request("sbplay2.xyz/sources/br8").header("X-Key"));
        assertEquals(new HashSet<>(Arrays.asList(MAIN + "https://sb.test/ · 1.5", BACKUP + "https://sb.test/ · 1.5")), new HashSet<>(rows));
    }

    @Test
    public void doodPassAnswerIsDecodedOnTheLinksDomain() throws Exception {
        // Two Dood links on different domains both give videos on cd.dood.video. Each video URL
        // has ten random word characters, its token and an expiry, and the referer is the root of
        // the link's own domain.
        resolver().loadEpisodeLinks(2, "<div class=le-server><div class=les-title>Dood</div>"
                + "<a class=btn-eps episode-data=2 player-data=https://dood.so/d/ns93></a><a class=btn-eps episode-data=2 player-data=https://dood.watch/e/ns95></a></div>");
        Launcher.idle(rows::size);
        assertEquals(2, rows.size());
        for (String row : rows) {
            assertTrue(row, row.matches("Sis - Dood · 720p · https://cd\\.dood\\.video/(ns93~\\w{10}\\?token=tok93&expiry=\\d+ · https://dood\\.so/"
                    + "|ns95~\\w{10}\\?token=tok95&expiry=\\d+ · https://dood\\.watch/) · 0\\.0"));
        }
    }

    @Test
    public void embedsitoGivesEveryEntryWithAFile() throws Exception {
        // Only entries with a file are emitted; the sub_en query on the link does not reach the
        // request.
        resolver().parseEpisodeServers("<div class=le-server><div class=les-title>Embed</div><a class=btn-eps player-data=https://embedsito.com/v/br7?sub_en=en.vtt></a></div>");
        Launcher.idle(rows::size);
        assertEquals(Collections.singletonList("Sis - Embed · 720p · https://embedsito.com/f/br7-720.mp4 · null · 1.3"), rows);
    }

    @Test
    public void sniffedUrlIsAskedWithTheFixedRefererWithoutConfig() throws Exception {
        resolver().loadFromUrl("https://sbplay2.xyz/sources/br8", "", "");
        Launcher.idle(rows::size);
        assertEquals(new HashSet<>(Arrays.asList(MAIN + "https://sbplay2.xyz/ · 1.5", BACKUP + "https://sbplay2.xyz/ · 1.5")), new HashSet<>(rows));
    }

    @Test
    public void nothingArrivesAfterCancel() throws Exception {
        VideoSourceResolver resolver = resolver();
        resolver.loadLinkServers("https://vidnext.net/streaming.php?id=br9");
        // cancelRequests is called before idling, so none of the requests started by
        // loadLinkServers may deliver a row.
        resolver.cancelRequests();
        Launcher.idle(rows::size);
        assertEquals(Collections.emptyList(), rows);
    }

    @Test
    public void slugDropsDotsAndSpellsOutSigns() throws Exception {
        // Dots are dropped and & becomes and, so Mr. & Mrs. Smith gives Mr-and-Mrs-Smith; the
        // apostrophe in Grey's becomes a dash.
        resolver().loadFromEpisodeInfo(new EpisodeInfo(1, "Mr. & Mrs. Smith", "", 0, 0, 0), activity);
        resolver().loadFromEpisodeInfo(new EpisodeInfo(2, "Grey's Anatomy", "", 1, 2, 1), activity);
        // The log's size is watched here instead of rows, because only the URLs asked are checked.
        Launcher.idle(log.sent::size);
        assertEquals(new HashSet<>(Arrays.asList("series9.la/film/Mr-and-Mrs-Smith/watching.html?ep=0",
                "series9.la/film/Grey-s-Anatomy-season-2/watching.html?ep=1")), new HashSet<>(log.asked()));
    }
}
