/*
 * Tests PelisPlusScraper on the stub sites, from the search that picks a title or a season chapter
 * to the parsing of its list of players. For each player the test checks the requests sent to its
 * host and the videos with their referers. play feeds one data-video link through parseVideoList.
 * Other tests call extractSources and handleSourcesJson directly. SB links also read the stored
 * sbplay preferences, which one test fills in.
 */
package com.gallelor.lotut.scraper3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonParser;
import com.gallelor.lotut.api.RequestLog;
import com.gallelor.lotut.api.SiteServer;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.load.Launcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelisPlusScraperTest {

    private final List<String> rows = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private RequestLog log;

    @Before
    public void serve() throws Exception {
        SiteServer.start(new File("stubs/sites"));
        log = RequestLog.record();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PelisPlusScraper scraper(String title, int type, int season, int episode) {
        // The EpisodeInfo takes an id of 1 and an empty alternate title, so only the title, type,
        // season and episode vary.
        PelisPlusScraper scraper = new PelisPlusScraper(new EpisodeInfo(1, title, "", type, season, episode), new WeakReference<>(activity));
        scraper.setListener(video -> rows.add(video.getHost() + " · " + video.getQuality() + " · " + video.getUrl() + " · " + video.getReferer()));
        return scraper;
    }

    private void play(String link) throws Exception {
        // Each link goes in as the data-video of a single li with role presentation, the form
        // parseVideoList reads.
        scraper("Blue River", 0, 0, 0).parseVideoList("<ul><li role=presentation data-video=\"" + link + "\">Server</li></ul>");
        Launcher.idle(rows::size);
    }


    @Test
    public void movieOpensTheBlockWithTheSameTitle() throws Exception {
        scraper("Blue River", 0, 0, 0).search();
        Launcher.idle(rows::size);
        assertTrue(log.asked().contains("pelisplus.icu/videos/blue-river"));
        // Only the block with the same title is opened, so blue-river-2 is never asked.
        assertFalse(log.asked().contains("pelisplus.icu/videos/blue-river-2"));
        assertTrue(rows.toString(), rows.contains("PelisPlus - Pelisplay · 720p · https://cdn.pelisplay.cc/br1/index.m3u8 · https://pelisplay.cc/play?id=br1"));
    }

    @Test
    public void seriesOpensTheChapterOfTheSeason() throws Exception {
        scraper("Night Shift", 1, 1, 2).search();
        Launcher.idle(rows::size);
        assertTrue(log.asked().contains("pelisplus.icu/serie/night-shift-temporada-1"));
        // A series first opens the season page temporada-1, then the chapter page capitulo-2 from
        // it.
        assertTrue(log.asked().contains("pelisplus.icu/videos/night-shift-temporada-1-capitulo-2"));
        assertTrue(rows.toString(), rows.contains("PelisPlus - Pelisplay · 720p · https://cdn.pelisplay.cc/ns12/index.m3u8 · https://pelisplay.cc/play?id=ns12"));
    }

    @Test
    public void fembedHashIsPostedToTheApi() throws Exception {
        play("https://api.cuevana3.me/fembed/?h=br31");
        Buffer form = new Buffer();
        // The first request is the POST to the fembed API; its form body must be h=br31.
        log.sent.get(0).body().writeTo(form);
        assertEquals("h=br31", form.readUtf8());
        assertEquals("https://api.cuevana3.me/", log.sent.get(0).header("referer"));
        // The second request is sent with the fembed-hd.com video page as its referer. The video
        // then gets the root of that host.
        assertEquals("https://fembed-hd.com/v/br32", log.sent.get(1).header("referer"));
        assertEquals(Collections.singletonList("PelisPlus - Fembed · 720p · https://fvs.io/redirector?token=br32 · https://fembed-hd.com/"), rows);
    }

    @Test
    public void pelisplayPageGivesItsPlaylist() throws Exception {
        play("https://pelisplay.cc/play?id=br1");
        assertEquals(Collections.singletonList("PelisPlus - Pelisplay · 720p · https://cdn.pelisplay.cc/br1/index.m3u8 · https://pelisplay.cc/play?id=br1"), rows);
    }

    @Test
    public void onlyTheUnspacedSourcesBlockIsTaken() throws Exception {
        // The block written as sources: [ with a space is skipped, and sources:[ is taken. The
        // page URL becomes the referer.
        scraper("Blue River", 0, 0, 0).extractSources("https://p.test/play", "sources: [{file: 'https://a.test/1.m3u8'}]\nsources:[{file:'https://a.test/2.m3u8'}]");
        assertEquals(Collections.singletonList("PelisPlus - Pelisplay · 720p · https://a.test/2.m3u8 · https://p.test/play"), rows);
    }

    @Test
    public void fplayerLinkAsksTheSourceApi() throws Exception {
        play("//fplayer.info/v/br33");
        // The scheme-relative link gets https:, and the API request carries the full player URL as
        // its referer.
        assertEquals("https://fplayer.info/v/br33", log.sent.get(0).header("referer"));
        assertEquals(new HashSet<>(Arrays.asList("PelisPlus - Fplayer · 480p · https://fplayer.info/stream/br33-480.mp4 · https://fplayer.info/",
                "PelisPlus - Fplayer · 720p · https://fplayer.info/stream/br33-360.mp4 · https://fplayer.info/")), new HashSet<>(rows));
    }

    @Test
    public void sourcesAnswerWithoutSuccessGivesNothing() throws Exception {
        // With success false, the data list is ignored, even though it holds a usable file.
        scraper("Blue River", 0, 0, 0).handleSourcesJson("Fembed", JsonParser.parseString("{\"success\":false,\"data\":[{\"file\":\"https://a.test/1\",\"label\":\"720p\"}]}"));
        assertEquals(Collections.emptyList(), rows);
    }

    @Test
    public void sbPlaylistGivesEachIndexLineOrItselfWhenItFails() throws Exception {
        play("https://sbplay2.xyz/e/br8?caption=es.vtt");
        assertEquals("POST", log.sent.get(0).method());
        assertEquals("sbplay2.xyz/sources/br8", log.asked().get(0));
        // Without stored config the SB request is a POST to the sources path and carries no X-Key
        // header.
        assertNull(log.sent.get(0).header("X-Key"));
        // Each index line of the main playlist becomes its own row, while the backup keeps its own
        // URL. All three take the root of the link's host as referer.
        assertEquals(new HashSet<>(Arrays.asList("PelisPlus - Sbp main · 720p · https://sbplay2.xyz/hls/br8/index-v1-a1.m3u8 · https://sbplay2.xyz/",
                "PelisPlus - Sbp main · 720p · https://sbplay2.xyz/hls/br8/index-v2-a1.m3u8 · https://sbplay2.xyz/",
                "PelisPlus - Sbp backup · 720p · https://sbplay2.xyz/hls/br8/backup.m3u8 · https://sbplay2.xyz/")), new HashSet<>(rows));
    }

    @Test
    public void doodEmbedIsDecoded() throws Exception {
        play("https://dood.to/d/ns4");
        // A d link is asked again as its e form, and the next request uses that e page as its
        // referer.
        assertEquals("https://dood.to/e/ns4", log.sent.get(1).header("referer"));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("PelisPlus - Dood · 720p · https://ab\\.dood\\.video/ns4~\\w{10}\\?token=tok4&expiry=\\d+ · https://dood\\.to/"));
    }

    @Test
    public void storedConfigGivesHeaderAndReferer() throws Exception {
        activity.getSharedPreferences("sbplay", Context.MODE_PRIVATE).edit()
                .putString("domain", "https://sb.test").putString("header", "X-Key : k1").putString("referer", "https://sb.test/").commit();
        play("https://sbplay2.xyz/e/br8");
        assertEquals("k1", log.sent.get(0).header("X-Key"));
        assertTrue(rows.toString(), rows.contains("PelisPlus - Sbp main · 720p · https://sbplay2.xyz/hls/br8/index-v1-a1.m3u8 · https://sb.test/"));
    }

    @Test
    public void nothingArrivesAfterRelease() throws Exception {
        PelisPlusScraper scraper = scraper("Blue River", 0, 0, 0);
        scraper.search();
        // release is called straight after search, so no video may arrive.
        scraper.release();
        Launcher.idle(rows::size);
        assertEquals(Collections.emptyList(), rows);
    }
}
