/*
 * Activity that shows every video found for one title as a row in a ListView. In onCreate it
 * builds an EpisodeInfo from the intent extras and starts VideoScraper, but only when the WebView
 * holds a cookie for its site. It then starts VideoSourceResolver, PelisPlusScraper and its own
 * search on BASE_URL. Its own lookup is a chain: the search HTML picks a title page, that page's
 * player options are sorted by kind, and each kind's answer may end in emitVideo. Every result
 * from every lookup goes through addRow. onDestroy releases the other lookups and disposes the
 * subscriptions held in requests.
 */
package com.gallelor.lotut.load;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallelor.lotut.api.ApiClient;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.model.Cookie;
import com.gallelor.lotut.model.Video;
import com.gallelor.lotut.provider.VideoSourceResolver;
import com.gallelor.lotut.scraper.VideoListener;
import com.gallelor.lotut.scraper.VideoScraper;
import com.gallelor.lotut.scraper3.PelisPlusScraper;
import com.gallelor.lotut.utils.ActivityContext;
import com.gallelor.lotut.utils.ConfigFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Response;

/**
 * Starts every source for one title and lists each video they find. It is also the fourth source:
 * the title's page on BASE_URL and the player options on it.
 */
public class PageLoader extends Activity implements VideoListener, com.gallelor.lotut.provider.VideoListener {

    /**
     * Base for the search URL and for resolving relative links in the search results.
     */
    public static final String BASE_URL = "https://cuevana3.me";
    /**
     * Prefix of every host label this class emits itself, for example "Cuv - Evoload".
     */
    private static final String HOST_NAME = "Cuv";
    private EpisodeInfo episodeInfo;
    private ArrayAdapter<String> adapter;
    private VideoScraper videoScraper;
    private VideoSourceResolver sourceResolver;
    private PelisPlusScraper pelisPlusScraper;
    /**
     * Holds each of this class's own subscriptions; clear disposes them all and leaves the
     * container usable.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to 0 or null. Type 0 counts as a movie in handleSearchHtml, and
        // a null title makes handleSearchHtml throw on toLowerCase.
        episodeInfo = new EpisodeInfo(intent.getIntExtra("id", 0), intent.getStringExtra("title"),
                intent.getStringExtra("altTitle"), intent.getIntExtra("type", 0),
                intent.getIntExtra("season", 0), intent.getIntExtra("episode", 0));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);

        // Without a stored cookie videoScraper stays null, which is why onDestroy checks it before
        // release.
        Cookie cookie = ConfigFactory.getCookie(new ActivityContext(this), VideoScraper.baseUrl);
        if (cookie != null) {
            videoScraper = new VideoScraper(episodeInfo, cookie);
            videoScraper.setListener(this);
            videoScraper.start();
        }
        sourceResolver = new VideoSourceResolver(new WeakReference<>(this));
        sourceResolver.setListener(this);
        sourceResolver.loadFromEpisodeInfo(episodeInfo, this);
        pelisPlusScraper = new PelisPlusScraper(episodeInfo, new WeakReference<>(this));
        pelisPlusScraper.setListener(this);
        pelisPlusScraper.search();
        // The search runs on an io thread and its result arrives on the main thread. Uri.encode
        // escapes the title, so "Toy Story" becomes "Toy%20Story".
        requests.add(ApiClient.get(BASE_URL + "/?s=" + Uri.encode(episodeInfo.getTitle()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PageLoadConsumer(this), ErrorReporter.INSTANCE));
    }

    @Override
    protected void onDestroy() {
        if (videoScraper != null) {
            videoScraper.release();
        }
        sourceResolver.cancelRequests();
        pelisPlusScraper.release();
        // Disposing pending subscriptions keeps their consumers from running after the activity is
        // gone.
        requests.clear();
        super.onDestroy();
    }

    @Override
    public void onVideo(Video video) {
        addRow(video.getHost() + " · " + video.getQuality() + " · " + video.getUrl());
    }

    @Override
    public void onVideoFound(Video video) {
        // The resolver's callback joins the same path as the scrapers' callback, so both give rows
        // in the same format.
        onVideo(video);
    }

    @Override
    public void onEmbedFound(String url, String server, int id) {
        addRow(server + " · embed · " + url);
    }

    /**
     * Results arrive on the main thread and on the io threads, so every row is added on the first,
     * and none once the screen is gone.
     */
    private void addRow(String row) {
        // runOnUiThread runs at once on the main thread and posts from any other thread. A post
        // can land after onDestroy, which the isDestroyed check covers.
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                adapter.add(row);
            }
        });
    }

    /**
     * Opens the first result whose text holds the title and, for a series, SEASONxEPISODE in its
     * text or link.
     */
    void handleSearchHtml(String html) {
        // The title match ignores case, but the chapter tag is matched exactly. Season 2, episode
        // 5 gives "2x5".
        String title = episodeInfo.getTitle().toLowerCase();
        String chapter = episodeInfo.getSeason() + "x" + episodeInfo.getEpisode();
        for (Element result : Jsoup.parse(html, BASE_URL).select("a[href]")) {
            String page = result.absUrl("href");
            // For a movie a title match is enough. A series also needs the chapter tag in the link
            // text or the URL.
            if (result.text().toLowerCase().contains(title)
                    && (episodeInfo.getType() == 0 || result.text().contains(chapter) || page.contains(chapter))) {
                requests.add(ApiClient.get(page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new KeyedStringConsumer(this, page), ThrowableRetryConsumer.INSTANCE));
                // Only the first matching link is fetched, and nothing is fetched when no link
                // matches.
                break;
            }
        }
    }

    /**
     * Routes each player option of the title's page by its kind.
     */
    void handlePlayerOptions(String page, String html) {
        // No base URL is given here and attr returns the raw value, so protocol-relative links are
        // completed by hand below.
        for (Element option : Jsoup.parse(html).select("[data-video]")) {
            String link = option.attr("data-video");
            if (link.startsWith("//")) {
                link = "https:" + link;
            }
            // The first branch that matches wins, and anything unmatched falls through to the
            // embed path.
            if (link.contains("evoload")) {
                requests.add(ApiClient.postPage("https://evoload.io/SecurePlayer", Collections.singletonMap("code", Uri.parse(link).getLastPathSegment()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new StringSaveConsumer(this), FailureReporter.INSTANCE));
            } else if (link.contains("/download")) {
                requests.add(ApiClient.get(link)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new KeyedPageConsumer(this, link), ThrowableLogConsumer.INSTANCE));
            } else if (link.contains("gmplayer")) {
                // fetchResponse does not follow redirects, so the redirect and its Location reach
                // handleGmPlayerResponse. The title page goes along as the referer.
                requests.add(ApiClient.fetchResponse(link, Collections.singletonMap("referer", page))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new KeyedResultConsumer(this, page), ThrowableReporter.INSTANCE));
            } else {
                loadEmbed(link);
            }
        }
    }

    private void loadEmbed(String link) {
        // Also without redirects, so handleEmbedResponse can read the target from a 301 or 302.
        requests.add(ApiClient.getResponse(link)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultConsumer(this), ThrowableAlertConsumer.INSTANCE));
    }

    void handleEvoloadJson(String json) throws Exception {
        // Expects {"stream":{...}}. A missing "stream" object throws JSONException out of this
        // method.
        JSONObject stream = new JSONObject(json).getJSONObject("stream");
        // Emits up to two videos, one for each key that is present.
        for (String key : new String[]{"src", "backup"}) {
            if (stream.has(key)) {
                emitVideo(stream.getString(key), "https://evoload.io/", "Evoload");
            }
        }
    }

    /**
     * A download page lists its mirrors; each one goes the embed way.
     */
    void handleDownloadPage(String link, String html) {
        // Only absolute http or https hrefs are followed; relative links are skipped.
        for (Element mirror : Jsoup.parse(html).select("a[href]")) {
            String url = mirror.attr("href");
            if (url.startsWith("http")) {
                loadEmbed(url);
            }
        }
    }

    void handleGmPlayerResponse(String referer, Response<ResponseBody> response) throws IOException {
        String url = null;
        // A redirect gives the link through Location. Any other answer is searched for a file
        // entry instead.
        if (response.code() == 301 || response.code() == 302) {
            url = response.headers().get("Location");
        } else if (response.body() != null) {
            Matcher matcher = Pattern.compile("file\"?\\s*:\\s*[\"'](http[^\"']+)").matcher(response.body().string());
            if (matcher.find()) {
                url = matcher.group(1);
            }
        }
        // isEmpty covers both a missing Location header and a body with no match.
        if (!TextUtils.isEmpty(url)) {
            emitVideo(url, referer, "GmPlayer");
        }
    }

    void handleEmbedResponse(Response<ResponseBody> response) {
        // Only a redirect yields a video; a 200 answer emits nothing.
        if (response.code() == 301 || response.code() == 302) {
            String location = response.headers().get("Location");
            if (location != null && location.startsWith("http")) {
                emitVideo(location, null, Uri.parse(location).getHost());
            }
        }
    }

    /**
     * Quality is always "HQ", and the referer may be null, as it is for plain embeds.
     */
    private void emitVideo(String url, String referer, String host) {
        Video video = new Video();
        video.setQuality("HQ");
        video.setUrl(url);
        video.setReferer(referer);
        video.setHost(HOST_NAME + " - " + host);
        onVideo(video);
    }

    /**
     * Discards the throwable without logging or showing anything.
     */
    static void ignoreError(Throwable t) {

    }

    /**
     * Discards the throwable without logging or showing anything.
     */
    static void ignoreFailure(Throwable t) {

    }
}
