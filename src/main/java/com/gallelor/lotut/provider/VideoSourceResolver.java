/*
 * Resolves playable video links for a title from one streaming site and hands each one to a
 * listener as a Video. The flow starts from episode info or a page URL. The page is fetched with a
 * cookie stored for BASE_URL, and its server blocks are parsed for player links. Each link is
 * routed by substring to a loader: an embed page scanned for a sources array, a JSON source list,
 * a header-bearing JSON request, or a two-step page-then-ajax chain. Every network call subscribes
 * on the io scheduler and delivers on the main thread, so parsing and listener callbacks run on
 * the main thread. Each request is kept in a disposable container so cancelRequests can stop it,
 * and failures are dropped without notice.
 */
package com.gallelor.lotut.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.model.ConfigProvider;
import com.gallelor.lotut.model.Cookie;
import com.gallelor.lotut.model.Video;
import com.gallelor.lotut.api.ApiClient;
import com.gallelor.lotut.utils.ActivityContext;
import com.gallelor.lotut.utils.ConfigFactory;
import com.gallelor.lotut.utils.CryptoUtils;
import com.gallelor.lotut.utils.LinkUtils;
import com.gallelor.lotut.webview.WebViewLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Response;

public class VideoSourceResolver {

    /**
     * Used both as the key for the stored cookie and as the prefix of every page URL built in
     * loadFromEpisodeInfo.
     */
    public static final String BASE_URL = "https://series9.la";
    /**
     * Prefix of every Video host label, giving labels such as "Sis - " followed by a server name.
     */
    private static final String HOST_NAME = "Sis";
    /**
     * Held weakly so pending requests do not keep a finished activity alive. Each loader that
     * needs the activity re-reads it and checks isFinishing first.
     */
    private final WeakReference<Activity> activityRef;
    private WebViewLoader webLoader;
    private VideoListener videoListener;
    /**
     * cookieSubscription holds only the most recent page request, so a second call overwrites the
     * reference and cancelRequests reaches only that latest one. The others keep every request.
     */
    private Disposable cookieSubscription;
    /**
     * Created on first use by loadLinkServers rather than at construction, which is why
     * cancelRequests null-checks it.
     */
    private CompositeDisposable pageDisposables;
    /**
     * Holds the JSON source requests started by loadEmbedSource.
     */
    private final CompositeDisposable pageSubscription = new CompositeDisposable();
    /**
     * Holds the requests started by loadJsonSources.
     */
    private final CompositeDisposable sourceSubscription = new CompositeDisposable();
    /**
     * Holds the embed-page requests started by loadEmbedPage.
     */
    private final CompositeDisposable embedSubscription = new CompositeDisposable();
    /**
     * Holds the header-bearing JSON requests started by loadWithHeader.
     */
    private final CompositeDisposable fetchSubscription = new CompositeDisposable();
    /**
     * Created on first use by loadDoodPage. loadAjaxSource adds to it without a null check, so it
     * relies on loadDoodPage having run first.
     */
    private CompositeDisposable embedDisposables;
    /**
     * Stays null when the activity was already gone or finishing at construction. In that case
     * loadWithHeader sends no custom header and emitStreamData keeps its built-in referer.
     */
    private ConfigProvider config;

    /**
     * Reads the configuration only while the activity is alive, so a resolver built for a
     * finishing activity still works, just without config-derived header and referer.
     */
    public VideoSourceResolver(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            config = ConfigFactory.create(new ActivityContext(activity), "sbplay");
        }
    }

    /**
     * The fields that a loader creates lazily are null-checked, as they may never have been set.
     */
    public void cancelRequests() {
        // clear() disposes the held requests but leaves the container usable. A container that was
        // disposed would instead reject later adds, so the resolver can be reused after
        // cancelling.
        embedSubscription.clear();

        fetchSubscription.clear();

        if (embedDisposables != null) {
            embedDisposables.clear();
        }

        if (pageDisposables != null) {
            pageDisposables.clear();
        }

        if (webLoader != null) {
            webLoader.destroy();
        }

        if (cookieSubscription != null) {
            cookieSubscription.dispose();
        }

        pageSubscription.clear();

        sourceSubscription.clear();
    }

    /**
     * Scans every server block for the button whose episode-data equals position and routes its
     * player-data link by host. Buttons with a non-numeric episode-data are skipped, and a server
     * block without a .les-title gets an empty server name.
     */
    public void loadEpisodeLinks(int position, String content) throws Exception {
        // The catch-all below means any exception, from parsing or from a listener callback,
        // silently ends the scan of all remaining servers and buttons.
        try {
            Element document = Jsoup.parse(content);
            if (document != null) {
                ArrayList<Element> servers = document.select(".le-server");
                if (servers != null && servers.size() > 0) {
                    for (Element server : servers) {
                        if (server != null) {
                            ArrayList<Element> buttons = server.select(".btn-eps");
                            String serverName = server.select(".les-title").text();
                            for (Element element : buttons) {
                                String episodeIndex = element.attr("episode-data");
                                // The digits check keeps parseInt from seeing text such as "ep1".
                                // A digit string too long for an int still throws, and that
                                // exception ends the whole scan through the outer catch.
                                if (!TextUtils.isEmpty(episodeIndex) && TextUtils.isDigitsOnly(episodeIndex)) {
                                    // Compared as a number, so episode-data "03" matches position
                                    // 3.
                                    if (Integer.parseInt(episodeIndex) == position) {
                                        String episodeLink = element.attr("player-data");
                                        if (!TextUtils.isEmpty(episodeLink)) {
                                            if (episodeLink.startsWith("//")) {
                                                episodeLink = "https:" + episodeLink;
                                            }
                                            // Rewrites a "/f/" path segment to "/e/" before the
                                            // match below, so both link forms end up reported the
                                            // same way.
                                            if (episodeLink.contains("mixdrop.co/f")) {
                                                episodeLink = episodeLink.replace("/f/", "/e/");
                                            }
                                            // The referer stays empty for every link except those
                                            // of the one host that gets its own site root as
                                            // referer.
                                            String referer = "";
                                            if (episodeLink.contains("mixdrop.co")) {
                                                referer = "https://mixdrop.co/";
                                            }
                                            // These links are reported directly as a 720p Video.
                                            // They can still match a loader below as well, so one
                                            // button may yield more than one result.
                                            if (episodeLink.contains("vidnext.net") || episodeLink.contains("mixdrop.co/e")) {
                                                Video video = new Video();
                                                video.setQuality("720p");
                                                video.setUrl(episodeLink);
                                                video.setReferer(referer);
                                                video.setRealSize(1.3);
                                                video.setHost(HOST_NAME + " - " + serverName);
                                                if (videoListener != null) {
                                                    videoListener.onVideoFound(video);
                                                }
                                            }

                                            // Only the first matching branch runs, so the order of
                                            // the substring checks decides which loader a link
                                            // reaches.
                                            if (episodeLink.startsWith("http")) {
                                                if (episodeLink.contains("load.php") || episodeLink.contains("//membed.net/") || episodeLink.contains("embedplus")) {
                                                    loadEmbedPage(episodeLink, serverName);
                                                } else if (episodeLink.contains("streaming.php")) {
                                                    loadLinkServers(episodeLink);
                                                } else if (episodeLink.contains("fcdn.stream")) {
                                                    episodeLink = episodeLink.replace("/v/", "/api/source/");
                                                    if (episodeLink.contains("#")) {
                                                        int idx = episodeLink.indexOf("#");
                                                        episodeLink = episodeLink.substring(0, idx);
                                                    }
                                                    loadEmbedSource(episodeLink);
                                                } else if (episodeLink.contains("sbplay2") || episodeLink.contains("streamsss") || episodeLink.contains("ssbstream") || episodeLink.contains("sbstream")) {
                                                    // Drops the "?caption" query and everything after it
                                                    // before LinkUtils builds the URL that
                                                    // loadWithHeader fetches.
                                                    if (episodeLink.contains("?caption")) {
                                                        int idx = episodeLink.indexOf("?caption");
                                                        episodeLink = episodeLink.substring(0, idx);
                                                    }
                                                    String url = LinkUtils.toSourceUrl(episodeLink);
                                                    loadWithHeader(url);
                                                } else if (episodeLink.contains("dood.ws") || episodeLink.contains("dood.wf") || episodeLink.contains("dood.so") || episodeLink.contains("dood.to") || episodeLink.contains("dood.watch")) {
                                                    // Each check below overwrites baseUrl, so if a link
                                                    // matched more than one pattern, the last check
                                                    // would win. baseUrl is later used both to build the
                                                    // ajax URL and as the referer.
                                                    String baseUrl = "";
                                                    if (episodeLink.contains("dood.ws")) {
                                                        baseUrl = "https://dood.ws";
                                                    }
                                                    if (episodeLink.contains("dood.wf")) {
                                                        baseUrl = "https://dood.wf";
                                                    }
                                                    if (episodeLink.contains("dood.watch")) {
                                                        baseUrl = "https://dood.watch";
                                                    }
                                                    if (episodeLink.contains("dood.to")) {
                                                        baseUrl = "https://dood.to";
                                                    }
                                                    if (episodeLink.contains("dood.so")) {
                                                        baseUrl = "https://dood.so";
                                                    }
                                                    loadDoodPage(episodeLink, baseUrl);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void setListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Fetches a film page and treats it as a single-episode page through parseEpisodeServers.
     * Without a stored cookie for BASE_URL nothing is requested, and the listener hears nothing.
     */
    public void loadPageWithCookie(Context context, String url) {
        ActivityContext activityContext = new ActivityContext(context);
        Cookie cookie = ConfigFactory.getCookie(activityContext, BASE_URL);
        if (cookie != null) {
            // Request errors are swallowed, so a failed page load produces no videos and no error
            // callback.
            cookieSubscription = ApiClient.getPageWithCookie(url, cookie)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::parseEpisodeServers
                            , throwable -> {
                            });
        }
    }

    /**
     * Same as loadPageWithCookie, but the fetched HTML is searched for the button whose
     * episode-data equals index.
     */
    public void loadEpisodeWithCookie(Context context, String url, int index) {
        ActivityContext activityContext = new ActivityContext(context);
        Cookie cookie = ConfigFactory.getCookie(activityContext, BASE_URL);
        if (cookie != null) {
            cookieSubscription = ApiClient.getPageWithCookie(url, cookie)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(html -> loadEpisodeLinks(index, html),
                            throwable -> {
                            });
        }
    }

    /**
     * Expects an object with a "data" array whose items carry "file" and "label" strings. A
     * missing key makes get return null, and the following call throws out of this method.
     */
    public void emitJsonSources(JsonElement element) throws Exception {
        if (element != null) {
            JsonArray dataArray = element.getAsJsonObject().get("data").getAsJsonArray();
            if (dataArray != null && dataArray.size() > 0) {
                for (JsonElement video : dataArray) {
                    if (video != null) {
                        JsonObject videoObject = video.getAsJsonObject();
                        String videoUrl = videoObject.get("file").getAsString();
                        if (!TextUtils.isEmpty(videoUrl)) {
                            String quality = videoObject.get("label").getAsString();
                            Video videoItem = new Video();
                            // The first label match sets the size, so "1080p" gives 2, "720p"
                            // gives 1.3, "480p" gives 0.9, and any other label, such as "360p",
                            // gives 0.6.
                            if (quality.contains("1080")) {
                                videoItem.setRealSize(2);
                            } else if (quality.contains("720")) {
                                videoItem.setRealSize(1.3);
                            } else if (quality.contains("480")) {
                                videoItem.setRealSize(0.9);
                            } else {
                                videoItem.setRealSize(0.6);
                            }
                            videoItem.setQuality(quality);
                            videoItem.setUrl(videoUrl);
                            videoItem.setHost(HOST_NAME + " - GG");
                            if (videoListener != null) {
                                videoListener.onVideoFound(videoItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a URL from the display name and picks the season page or the film page depending on
     * the type.
     */
    public void loadFromEpisodeInfo(EpisodeInfo episodeInfo, Context context) {
        // The replacements run in order. For example, "A Dog's Mr. & Co" becomes
        // "A-Dog's-Mr.-&-Co", then "A-Dog-s-Mr.-&-Co", then "A-Dog-s-Mr-&-Co", and finally
        // "A-Dog-s-Mr-and-Co".
        String movieName = episodeInfo.getName()
                .replaceAll(" ", "-")
                .replaceAll("'", "-")
                .replaceAll("\\.", "")
                .replaceAll("&", "and");
        String baseUrl = BASE_URL + "/film/" + movieName;
        int type = episodeInfo.getType();
        // Type 1 loads the season page fixed at ep=1 and then selects the episode from its
        // buttons. Every other type loads the ep=0 page and takes the first button of each server.
        if (type == 1) {
            String url = baseUrl + "-season-" + episodeInfo.getSeason() + "/watching.html?ep=1";
            loadEpisodeWithCookie(context, url, episodeInfo.getEpisode());
        } else {
            loadPageWithCookie(context, baseUrl + "/watching.html?ep=0");
        }
    }

    /**
     * Fetches a streaming.php page and handles every .linkserver entry by its data-video
     * attribute. An entry without visible text gets the server name "Terra".
     */
    public void loadLinkServers(String videoUrl) {
        if (pageDisposables == null) {
            pageDisposables = new CompositeDisposable();
        }
        pageDisposables.add(ApiClient.getPage(videoUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) {
                        if (!TextUtils.isEmpty(s)) {
                            Element document = Jsoup.parse(s);
                            if (document != null) {
                                ArrayList<Element> linkServers = document.select(".linkserver");
                                if (linkServers != null && linkServers.size() > 0) {
                                    for (Element server : linkServers) {
                                        String dataVideo = server.attr("data-video");
                                        String serverName = server.text();
                                        if (TextUtils.isEmpty(serverName)) {
                                            serverName = "Terra";
                                        }

                                        // The checks below are separate ifs, not an else-if chain,
                                        // so one data-video value can trigger more than one of
                                        // them.
                                        if (!TextUtils.isEmpty(dataVideo)) {
                                            if (dataVideo.startsWith("//")) {
                                                dataVideo = "https:" + dataVideo;
                                            }

                                            if (dataVideo.contains("mixdrop.co/f")) {
                                                dataVideo = dataVideo.replace("/f/", "/e/");
                                            }

                                            if (dataVideo.contains("mixdrop.co/e")) {
                                                videoListener.onEmbedFound(dataVideo, serverName, 6);
                                            }

                                            // Applies the same "/v/" to "/api/source/" rewrite and
                                            // fragment cut as loadEpisodeLinks before requesting
                                            // the JSON source list.
                                            if (dataVideo.startsWith("http") && dataVideo.contains("fcdn.stream")) {
                                                dataVideo = dataVideo.replace("/v/", "/api/source/");
                                                if (dataVideo.contains("#")) {
                                                    int index = dataVideo.indexOf("#");
                                                    dataVideo = dataVideo.substring(0, index);
                                                }
                                                loadEmbedSource(dataVideo);
                                            }

                                            // These links go to loadJsonSources together with the
                                            // entry's text as the server label.
                                            if (dataVideo.contains("embedsito")) {
                                                loadJsonSources(dataVideo, serverName);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                }));
    }

    /**
     * Scans an embed page for a script "sources:[{file..." array and reports only its first entry
     * as a 720p Video. Parse errors are printed and swallowed.
     */
    public void emitFirstSource(String server, String text) throws Exception {

        if (!TextUtils.isEmpty(text)) {
            try {
                // The final class [ ]$ ] accepts either ']' or '$'. The greedy .* reaches the last
                // such character on the same line, because '.' does not cross line breaks, so the
                // endsWith check below discards a match that ended on '$'.
                Pattern pattern = Pattern.compile("sources\\:\\[\\{file.*[]$]");
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {

                    String vid = matcher.group();
                    if (!TextUtils.isEmpty(vid)) {
                        if (vid.startsWith("sources") && vid.endsWith("]")) {
                            String videoJson = vid.replaceFirst("sources:", "").replaceAll(" ", "").replaceAll("'", "\"").replace("{file", "{\"file\"");

                            JSONArray sourceArray = new JSONArray(videoJson);
                            if (sourceArray.length() > 0) {
                                JSONObject videoObject = sourceArray.getJSONObject(0);
                                if (videoObject != null && videoObject.has("file")) {
                                    String urlVideo = videoObject.getString("file");
                                    if (!TextUtils.isEmpty(urlVideo)) {
                                        if (urlVideo.startsWith("http")) {
                                            Video video = new Video();
                                            video.setQuality("720p");
                                            video.setUrl(urlVideo);
                                            video.setRealSize(1.3);
                                            video.setHost(HOST_NAME + " - " + server);
                                            if (videoListener != null) {
                                                videoListener.onVideoFound(video);
                                            }
                                        }
                                    }
                                }
                            }
                            // Only the first complete sources block is used.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadFromUrl(String serverUrl, String page, String userAgent) {
        loadWithHeader(serverUrl);
    }

    /**
     * Reads the "stream_data" object of the header-bearing JSON request and reports its "file" and
     * "backup" URLs as two separate Videos with the same referer.
     */
    public void emitStreamData(JsonElement element) throws Exception {
        if (element != null) {
            try {
                JsonObject streamObject = element.getAsJsonObject();
                // A built-in default that is replaced by the configured referer whenever config
                // was loaded.
                String referer = "https://sbplay2.xyz/";
                if (config != null) {
                    referer = config.getReferer();
                }
                if (streamObject.has("stream_data")) {
                    JsonObject streamData = streamObject.get("stream_data").getAsJsonObject();
                    if (streamData != null) {
                        if (streamData.has("file")) {
                            String mainVideo = streamData.get("file").getAsString();
                            emitDirectVideo(mainVideo, referer, "Sbp main");
                        }
                        if (streamData.has("backup")) {
                            String backupVideo = streamData.get("backup").getAsString();
                            emitDirectVideo(backupVideo, referer, "Sbp backup");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like loadEpisodeLinks, but it takes the first .btn-eps of every server instead of matching
     * an episode number. A server block without one is skipped.
     */
    public void parseEpisodeServers(String htmlText) throws Exception {
        try {
            Element document = Jsoup.parse(htmlText);
            if (document != null) {
                ArrayList<Element> episodeServers = document.select(".le-server");
                if (episodeServers != null && episodeServers.size() > 0) {
                    for (Element server : episodeServers) {
                        if (server != null) {
                            // Only the first button of each server is used, so on a multi-episode
                            // page this picks whatever episode comes first in that block.
                            Element episodeTag = server.selectFirst(".btn-eps");
                            String videoUrl = episodeTag != null ? episodeTag.attr("player-data") : "";
                            String serverName = server.select(".les-title").text();
                            if (!TextUtils.isEmpty(videoUrl)) {
                                if (videoUrl.startsWith("//")) {
                                    videoUrl = "https:" + videoUrl;
                                }
                                if (videoUrl.contains("mixdrop.co/f")) {
                                    videoUrl = videoUrl.replace("/f/", "/e/");
                                }
                                if (videoUrl.contains("mixdrop.co/e")) {
                                    Video video = new Video();
                                    video.setQuality("720p");
                                    video.setUrl(videoUrl);
                                    video.setRealSize(1.3);
                                    video.setHost(HOST_NAME + " - " + serverName);
                                    if (videoListener != null) {
                                        videoListener.onVideoFound(video);
                                    }
                                }
                                if (videoUrl.startsWith("http")) {
                                    // This branch matches only the loadserver.php path of that
                                    // host, while loadEpisodeLinks matches any path on it. Other
                                    // paths fall through to the checks below.
                                    if (videoUrl.contains("load.php") || videoUrl.contains("//membed.net/loadserver.php") || videoUrl.contains("embedplus")) {
                                        loadEmbedPage(videoUrl, serverName);
                                    } else if (videoUrl.contains("streaming.php")) {
                                        loadLinkServers(videoUrl);
                                    } else if (videoUrl.contains("fcdn.stream")) {
                                        videoUrl = videoUrl.replace("/v/", "/api/source/");
                                        if (videoUrl.contains("#")) {
                                            int index = videoUrl.indexOf("#");
                                            videoUrl = videoUrl.substring(0, index);
                                        }
                                        loadEmbedSource(videoUrl);
                                    } else if (videoUrl.contains("embedsito")) {
                                        loadJsonSources(videoUrl, serverName);
                                    } else if (videoUrl.contains("sbplay2") || videoUrl.contains("streamsss") || videoUrl.contains("ssbstream") || videoUrl.contains("sbstream")) {
                                        if (videoUrl.contains("?caption")) {
                                            int index = videoUrl.indexOf("?caption");
                                            videoUrl = videoUrl.substring(0, index);
                                        }
                                        String url = LinkUtils.toSourceUrl(videoUrl);
                                        loadWithHeader(url);
                                    } else if (videoUrl.contains("dood.ws") || videoUrl.contains("dood.so")
                                            || videoUrl.contains("dood.to") || videoUrl.contains("dood.watch")) {
                                        String baseUrl = "";
                                        if (videoUrl.contains("dood.ws")) {
                                            baseUrl = "https://dood.ws";
                                        }

                                        if (videoUrl.contains("dood.watch")) {
                                            baseUrl = "https://dood.watch";
                                        }

                                        if (videoUrl.contains("dood.to")) {
                                            baseUrl = "https://dood.to";
                                        }

                                        if (videoUrl.contains("dood.so")) {
                                            baseUrl = "https://dood.so";
                                        }
                                        loadDoodPage(videoUrl, baseUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void loadWebViewSource(String url, String referer, String text) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                webLoader = new WebViewLoader();
                webLoader.setData(text);
                WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
                webLoader.init(activityWeakReference, url);
                webLoader.setCallback(this::loadFromUrl);
                webLoader.prepare();
                webLoader.load();
            }
        }
    }

    /**
     * Requests the rewritten "/api/source/" URL and passes the JSON to emitJsonSources. Errors are
     * swallowed.
     */
    private void loadEmbedSource(String sourceUrl) {
        pageSubscription.add(ApiClient.getJson(sourceUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::emitJsonSources,
                        throwable -> {
                        }));
    }

    /**
     * Final step of the loadDoodPage chain: text is the ajax response and url is the ajax URL it
     * came from. Only a result that starts with "http" is reported.
     */
    public void emitDoodVideo(String url, String referer, String text) throws Exception {
        if (!TextUtils.isEmpty(text)) {
            // Both values go to CryptoUtils, and an empty result skips the report.
            String videoUrl = CryptoUtils.decodeUrl(text, url);
            if (!TextUtils.isEmpty(videoUrl)) {
                if (videoUrl.startsWith("http")) {
                    Video video = new Video();
                    video.setQuality("720p");
                    video.setUrl(videoUrl);
                    video.setReferer(referer + "/");
                    video.setHost(HOST_NAME + " - Dood");
                    if (videoListener != null) {
                        videoListener.onVideoFound(video);
                    }
                }
            }
        }
    }

    /**
     * Reports one URL with a fixed size of 1.5. An empty URL is skipped, so a blank backup entry
     * produces nothing.
     */
    private void emitDirectVideo(String videoUrl, String referer, String server) {
        if (!TextUtils.isEmpty(videoUrl)) {
            Video video = new Video();
            video.setQuality("720");
            video.setUrl(videoUrl);
            video.setRealSize(1.5);
            video.setReferer(referer);
            video.setHost(HOST_NAME + " - " + server);
            if (videoListener != null) {
                videoListener.onVideoFound(video);
            }
        }
    }

    /**
     * Sends the ajax request with an XMLHttpRequest marker and the embed page as referer. baseUrl
     * is passed on as the referer for the final Video.
     */
    private void loadAjaxSource(String url, String referer, String baseUrl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-requested-with", "XMLHttpRequest");
        headers.put("referer", referer);

        embedDisposables.add(ApiClient.getPageWithHeaders(url, headers).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(text -> emitDoodVideo(url, baseUrl, text), throwable -> {
        }));
    }

    /**
     * Two requests in sequence: the embed page is fetched first, and a path extracted from it is
     * appended to baseUrl to form the ajax URL.
     */
    private void loadDoodPage(String videoUrl, String baseUrl) {
        if (embedDisposables == null) {
            embedDisposables = new CompositeDisposable();
        }
        // Download links (/d/) are fetched through their embed page (/e/).
        String url = videoUrl;
        if (videoUrl.contains("/d/")) {
            url = videoUrl.replace("/d/", "/e/");
        }
        // This copy exists because url is reassigned above, and the anonymous class can only
        // capture effectively final locals.
        String finalUrl = url;
        embedDisposables.add(ApiClient.getPage(finalUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) {
                        String path = CryptoUtils.extractPath(s);
                        // If no path can be extracted, the chain stops here and no second request
                        // is made.
                        if (!TextUtils.isEmpty(path)) {
                            String ajaxUrl = baseUrl + path;
                            loadAjaxSource(ajaxUrl, finalUrl, baseUrl);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                }));
    }

    private void loadPlayerPage(String streamUrl) {
        if (pageDisposables == null) {
            pageDisposables = new CompositeDisposable();
        }
        pageDisposables.add(ApiClient.getPage(streamUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) {
                        parseSourceList(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                }));
    }

    private void parseSourceList(String text) {
        if (!TextUtils.isEmpty(text)) {
            Pattern pattern = Pattern.compile("sources\\:\\[\\{file\\:\\s'https.*[]$]");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String vid = matcher.group();
                if (!TextUtils.isEmpty(vid)) {
                    if (vid.startsWith("sources") && vid.endsWith("]")) {
                        String videoJson = vid.replaceFirst("sources:", "").replaceAll(" ", "");
                        if (!TextUtils.isEmpty(videoJson)) {
                            try {
                                JSONArray jsonArray = new JSONArray(videoJson);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject videoObject = jsonArray.getJSONObject(i);
                                        if (videoObject != null) {
                                            String videoUrl = videoObject.getString("file");
                                            if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
                                                String server = "Terra";
                                                if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("googleapis")) {
                                                    server = "Google";
                                                }
                                                String quality;
                                                if (videoObject.has("label")) {
                                                    quality = videoObject.getString("label");
                                                } else {
                                                    quality = "HQ";
                                                }

                                                Video video = new Video();
                                                video.setQuality(quality);
                                                video.setUrl(videoUrl);
                                                if (!TextUtils.isEmpty(quality)) {
                                                    if (quality.contains("1080")) {
                                                        video.setRealSize(2.0);
                                                    }
                                                    if (quality.contains("720")) {
                                                        video.setRealSize(1.6);
                                                    }
                                                    if (quality.contains("480")) {
                                                        video.setRealSize(1.0);
                                                    }
                                                    if (quality.contains("360") || quality.contains("HQ")) {
                                                        video.setRealSize(0.8);
                                                    }
                                                } else {
                                                    video.setRealSize(1.0);
                                                }
                                                video.setReferer("");
                                                video.setHost(HOST_NAME + " - " + server);
                                                if (videoListener != null) {
                                                    videoListener.onVideoFound(video);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the first complete sources block is used.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a player link into its JSON source URL and reports every "data" item that has a
     * "file", each with size 1.3.
     */
    private void loadJsonSources(String videoUrl, String server) {
        if (videoUrl.contains("?sub_en")) {
            int index = videoUrl.indexOf("?sub_en");
            videoUrl = videoUrl.substring(0, index);
        }
        if (videoUrl.contains("#caption")) {
            int index = videoUrl.indexOf("#caption");
            videoUrl = videoUrl.substring(0, index);
        }
        if (videoUrl.contains(".com/v")) {
            videoUrl = videoUrl.replace(".com/v", ".com/api/source");
        }
        sourceSubscription.add(ApiClient.getSourceJson(videoUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement element) {
                        if (element != null) {
                            try {
                                JsonObject object = element.getAsJsonObject();
                                if (object.has("data")) {
                                    JsonArray dataArray = object.get("data").getAsJsonArray();
                                    if (dataArray != null && dataArray.size() > 0) {
                                        for (JsonElement video : dataArray) {
                                            JsonObject videoObject = video.getAsJsonObject();
                                            // An item without a label is reported as "HQ". An item
                                            // without a file is skipped.
                                            String quality = "HQ";
                                            if (videoObject.has("label")) {
                                                quality = videoObject.get("label").getAsString();
                                            }
                                            if (videoObject.has("file")) {
                                                String videoUrl = videoObject.get("file").getAsString();
                                                Video videoItem = new Video();
                                                videoItem.setQuality(quality);
                                                videoItem.setUrl(videoUrl);
                                                videoItem.setRealSize(1.3);
                                                videoItem.setHost(HOST_NAME + " - " + server);
                                                if (videoListener != null) {
                                                    videoListener.onVideoFound(videoItem);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                }));
    }

    private void followRedirect(String url) {
        if (pageDisposables == null) {
            pageDisposables = new CompositeDisposable();
        }
        pageDisposables.add(ApiClient.getResponse(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) {
                        if (response != null) {
                            if (response.code() == 301 || response.code() == 302) {
                                String location = response.headers().get("Location");
                                if (!TextUtils.isEmpty(location) && location.startsWith("http")) {
                                    loadPlayerPage(location);
                                }
                            } else {
                                try {
                                    String html = response.body().string();
                                    parseSourceList(html);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }
                }));
    }

    /**
     * Fetches the embed page and lets emitFirstSource report its first sources entry under the
     * given server name. Errors are swallowed.
     */
    private void loadEmbedPage(String episodeLink, String server) {
        embedSubscription.add(ApiClient.getPage(episodeLink)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(html -> emitFirstSource(server, html),
                        throwable -> {
                        }));
    }

    /**
     * Requests the JSON that emitStreamData reads, but only while the activity is alive. Otherwise
     * the link is dropped without a request.
     */
    private void loadWithHeader(String url) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                Map<String, String> headers = new HashMap<>();
                if (config != null) {
                    String customHeader = config.getHeader();
                    // The configured header is split at the first colon only, so "X-Token: a:b"
                    // becomes the name "X-Token" and the value "a:b". A value without a colon adds
                    // no header.
                    if (!TextUtils.isEmpty(customHeader) && customHeader.contains(":")) {
                        String[] headerParts = customHeader.split(":", 2);
                        if (headerParts != null) {
                            headers.put(headerParts[0].trim(), headerParts[1].trim());
                        }
                    }
                }
                fetchSubscription.add(ApiClient.getJsonWithHeaders(url, headers)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::emitStreamData, throwable -> {
                        }));
            }
        }
    }
}
