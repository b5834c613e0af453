/*
 * Drives PageLoader as a Robolectric activity against the stub sites under stubs/sites, with each
 * request logged by RequestLog. Each test either starts the activity from a Launcher intent
 * holding a title, an alternate title and three numbers, or feeds player options to
 * handlePlayerOptions directly. It then checks the rows Launcher reads back, the videos
 * RecordingLoader kept and the URLs that were asked. Cookies are wiped before each test, so only
 * tests that pass a cookie to Launcher reach the two sources that need one.
 */
package com.gallelor.lotut.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;

import com.gallelor.lotut.api.RequestLog;
import com.gallelor.lotut.api.SiteServer;
import com.gallelor.lotut.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    private static final String PAGE = "https://cuevana3.me/blue-river";

    /**
     * PageLoader as the app starts it, keeping each video it is handed.
     */
    public static class RecordingLoader extends PageLoader {
        /**
         * The list is synchronized because the test thread reads it while other threads may still
         * add to it.
         */
        final List<Video> videos = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onVideo(Video video) {
            videos.add(video);
            // Calls the parent after recording, so the loader still lists the video as it would in
            // the app.
            super.onVideo(video);
        }
    }

    private RequestLog log;

    @Before
    public void clearCookies() {
        // Without this wipe, a cookie from an earlier test would let the sources gated on a cookie
        // run.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private RecordingLoader start(Intent intent) throws Exception {
        // The server and the request log are set up before the activity exists, so requests made
        // during setup are served and recorded.
        SiteServer.start(new File("stubs/sites"));
        log = RequestLog.record();
        return Robolectric.buildActivity(RecordingLoader.class, intent).setup().get();
    }

    /**
     * Builds an activity titled Nothing, then hands it one li element per link, each carrying its
     * link in data-video, with PAGE as the page the links came from. Launcher.rows is called
     * before returning, and its result is dropped.
     */
    private RecordingLoader options(String... links) throws Exception {
        RecordingLoader loader = start(Launcher.intent("Nothing", 0, 0, 0));
        StringBuilder html = new StringBuilder();
        for (String link : links) {
            html.append("<li data-video=\"").append(link).append("\">Option</li>");
        }
        loader.handlePlayerOptions(PAGE, html.toString());
        Launcher.rows(loader);
        return loader;
    }



    @Test
    public void startListsVideosFromAllFourSources() throws Exception {
        PageLoader loader = Launcher.open(new File("stubs/sites"), "sid=1",
                Launcher.intent("Blue River", 0, 0, 0).putExtra("altTitle", "2019").putExtra("id", 101)).get();
        Set<String> sources = new HashSet<>();
        for (String row : Launcher.rows(loader)) {
            // Keeps the text of each row up to its first space, so a row such as "Cuv -
            // streamtape.com · HQ · …" adds Cuv.
            sources.add(row.substring(0, row.indexOf(' ')));
        }
        assertEquals(new HashSet<>(Arrays.asList("Pvn", "Sis", "PelisPlus", "Cuv", "Mixdrop")), sources);
    }

    @Test
    public void movieOpensTheResultWithItsTitleAndNoCookieKeepsTheFirstTwoSourcesOut() throws Exception {
        RecordingLoader loader = start(Launcher.intent("Blue River", 0, 0, 0).putExtra("altTitle", "2019"));
        List<String> rows = Launcher.rows(loader);
        // With altTitle 2019, the blue-river result is opened and red-river is never asked.
        assertTrue(log.asked().contains("cuevana3.me/blue-river"));
        assertFalse(log.asked().contains("cuevana3.me/red-river"));
        assertTrue(rows.contains("Cuv - streamtape.com · HQ · https://streamtape.com/e/br4"));
        // No cookie was set, so neither supernova.to nor series9.la may appear among the asked
        // URLs.
        assertTrue(log.asked().stream().noneMatch(url -> url.startsWith("supernova.to") || url.startsWith("series9.la")));
    }

    @Test
    public void seriesOpensTheResultWithItsEpisode() throws Exception {
        RecordingLoader loader = start(Launcher.intent("Night Shift", 1, 1, 2));
        List<String> rows = Launcher.rows(loader);
        // With the numbers 1, 1, 2, the loader asks for the page night-shift-1x2 and never for
        // 1x1.
        assertTrue(log.asked().contains("cuevana3.me/episodio/night-shift-1x2"));
        assertFalse(log.asked().contains("cuevana3.me/episodio/night-shift-1x1"));
        assertTrue(rows.toString(), rows.contains("Cuv - GmPlayer · HQ · https://gm.cdn.test/ns47/index.m3u8"));
    }

    @Test
    public void evoloadCodeIsPostedAndBothStreamsListed() throws Exception {
        RecordingLoader loader = options("//evoload.io/e/ns4");
        Buffer form = new Buffer();
        // The form body is copied into an okio Buffer so it can be read as text; it must hold only
        // code=ns4.
        log.request("evoload.io/SecurePlayer").body().writeTo(form);
        assertEquals("code=ns4", form.readUtf8());
        // The order matters: the first video is the v stream and the second is the b stream, which
        // alone is checked for the evoload.io referer.
        assertEquals(Arrays.asList("https://evoload.io/v/ns4.mp4", "https://evoload.io/b/ns4.mp4"),
                Arrays.asList(loader.videos.get(0).getUrl(), loader.videos.get(1).getUrl()));
        assertEquals("https://evoload.io/", loader.videos.get(1).getReferer());
    }

    @Test
    public void downloadPageSendsItsLinksTheEmbedWay() throws Exception {
        RecordingLoader loader = options("https://cuevana3.me/download/br44");
        assertEquals(Collections.singletonList("Cuv - upstream.to · HQ · https://upstream.to/embed-br45.html"), Launcher.rows(loader));
    }

    @Test
    public void gmPlayerGivesTheRedirectOrTheFileOfItsPage() throws Exception {
        // The gmplayer page that is asked must carry PAGE as its referer. Each resulting video
        // must also keep PAGE as its referer, whether it is an mp4 or an m3u8 playlist.
        RecordingLoader loader = options("https://gmplayer.xyz/p/br46", "https://gmplayer.xyz/p/ns47");
        assertEquals(PAGE, log.request("gmplayer.xyz/p/br46").header("referer"));
        Set<String> videos = new HashSet<>();
        for (Video video : loader.videos) {
            videos.add(video.getUrl() + " · " + video.getReferer());
        }
        assertEquals(new HashSet<>(Arrays.asList("https://gm.cdn.test/br46.mp4 · " + PAGE, "https://gm.cdn.test/ns47/index.m3u8 · " + PAGE)), videos);
    }

    @Test
    public void embedRedirectIsListedByItsHost() throws Exception {
        // PAGE is passed as a second option and must add no row, so only the embed's redirect
        // target is listed, under the host streamtape.com.
        RecordingLoader loader = options("https://cuevana3.me/embed/br4", PAGE);
        assertEquals(Collections.singletonList("Cuv - streamtape.com · HQ · https://streamtape.com/e/br4"), Launcher.rows(loader));
    }

    @Test
    public void nothingIsAddedAfterDestroy() throws Exception {
        Intent intent = Launcher.intent("Blue River", 0, 0, 0).putExtra("altTitle", "2019");
        Launcher.serve(new File("stubs/sites"), "sid=1");
        ActivityController<PageLoader> controller = Robolectric.buildActivity(PageLoader.class, intent);
        // The activity is created and destroyed without being started, and the serve with a cookie
        // makes sure sources would answer; the row list must still be empty.
        assertEquals(Collections.emptyList(), Launcher.rows(controller.create().destroy().get()));
    }
}
