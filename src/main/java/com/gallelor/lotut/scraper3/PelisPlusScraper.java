package com.gallelor.lotut.scraper3;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallelor.lotut.api.ApiClient;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.scraper.VideoListener;
import com.gallelor.lotut.model.ConfigProvider;
import com.gallelor.lotut.model.Video;
import com.gallelor.lotut.utils.ActivityContext;
import com.gallelor.lotut.utils.ConfigFactory;
import com.gallelor.lotut.utils.CryptoUtils;
import com.gallelor.lotut.utils.LinkUtils;
import com.gallelor.lotut.webview.SnifferListener;
import com.gallelor.lotut.webview.WebViewLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Response;

public class PelisPlusScraper {

    private final String baseUrl = "https://pelisplus.icu";
    private final EpisodeInfo episodeInfo;
    private final WeakReference<Activity> activityRef;

    private static final String sourceName = "PelisPlus";
    private static String sbplayDomain = "https://sbplay2.xyz";
    private static String apiBaseUrl = "https://api.cuevana3.me";

    private VideoListener listener;

    // Disposables
    private Disposable searchDisposable;
    private Disposable episodeDisposable;
    private Disposable configDisposable;
    private Disposable pageDisposable;
    private Disposable loadDisposable;
    private Disposable streamDisposable;

    private CompositeDisposable embedDisposables;
    private CompositeDisposable m3u8Disposables;

    private ConfigProvider config;
    private WebViewLoader sniffer;

    public PelisPlusScraper(EpisodeInfo info, WeakReference<Activity> ref) {
        this.episodeInfo = info;
        this.activityRef = ref;

        Activity activity = ref.get();
        if (activity != null && !activity.isFinishing()) {
            config = ConfigFactory.create(
                    new ActivityContext(activity),
                    "sbplay"
            );

            if (config != null) {
                sbplayDomain = config.getDomain();
            }
        }
    }

    public void search() {
        searchDisposable = ApiClient
                .get(baseUrl.concat("/search.html?keyword=").concat(Uri.encode(episodeInfo.getTitle())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SearchConsumer(this),
                        PelisPlusScraper::propagateFailure
                );
    }

    /**
     * Routes each player link by the host named in its URL. The first if/else-if chain and the
     * checks after it are independent, so one link can start more than one request. Any exception
     * ends the loop silently, and the remaining links are not processed.
     */
    public void parseVideoList(String s) throws Exception {
        try {
            Document doc = Jsoup.parse(s);
            if (doc == null) return;
            Elements li = doc.select("li[role*=presentation]");
            if (li == null) return;
            for (Element link : li) {
                if (link == null) continue;
                String src = link.attr("data-video");
                if (TextUtils.isEmpty(src)) continue;

                if (src.startsWith("//"))
                    src = "https:" + src;

                if (src.contains("fembed/?h="))
                    requestFembed(src);

                else if (src.contains("pelisplay.cc/play"))
                    loadPelisplay(src);

                else if (src.contains("fembed") && src.contains("/v/"))
                    fetchVideoApi(src, "Fembed");

                // This is outside the chain above. The continue skips only the checks below, not a
                // request already started above.
                if (src.contains("fplayer.info")) {
                    fetchVideoApi(src, "Fplayer");
                    continue;
                }

                if (src.contains("sbplay2") || src.contains("streamsss") || src.contains("ssbstream") || src.contains("sbstream")) {

                    // Drops the caption query, e.g. ".../e/abc?caption=x" becomes ".../e/abc".
                    if (src.contains("?caption"))
                        src = src.substring(0, src.indexOf("?caption"));

                    loadWithHeader(LinkUtils.clean(src));

                } else if (src.contains("dood.ws") || src.contains("dood.wf") || src.contains("dood.wf") || src.contains("dood.so") || src.contains("dood.to") || src.contains("dood.watch")) {
                    // Each later check overwrites the earlier ones, so when a URL contains several
                    // of these domains the last matching check decides the host. The outer
                    // condition guarantees at least one matches, so host is never left empty.
                    String host = "";
                    if (src.contains("dood.ws"))
                        host = "https://dood.ws";

                    if (src.contains("dood.wf"))
                        host = "https://dood.wf";

                    if (src.contains("dood.wf"))
                        host = "https://dood.wf";

                    if (src.contains("dood.watch"))
                        host = "https://dood.watch";

                    if (src.contains("dood.to"))
                        host = "https://dood.to";

                    if (src.contains("dood.so"))
                        host = "https://dood.so";

                    loadEmbedPage(src, host);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps everything after the "/?h=" marker, e.g. ".../fembed/?h=abc123" gives "abc123". The
     * caller only reaches this when the URL contains "fembed/?h=", so indexOf never returns -1
     * here.
     */
    private void requestFembed(String videoUrl) {
        String id = videoUrl.substring(videoUrl.indexOf("/?h="), videoUrl.length());
        if (!TextUtils.isEmpty(id)) {
            id = id.replace("/?h=", "");
            String api = apiBaseUrl + "/fembed/api.php";

            Map<String, String> form = new HashMap<>();
            form.put("h", id);

            Map<String, String> headers = new HashMap<>();
            headers.put("x-requested-with", "XMLHttpRequest");
            headers.put("referer", apiBaseUrl + "/");

            // This field is shared with fetchVideoApi and overwritten on each call, so release()
            // disposes only the request assigned last.
            streamDisposable = ApiClient
                    .postForm(api, form, headers)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new FembedConsumer(this),
                            FembedErrorHandler.INSTANCE
                    );
        }
    }

    /**
     * Only a returned url that contains both the host name and "/v/" is followed; any other reply
     * emits nothing.
     */
    public void handleFembedResponse(Response<ResponseBody> response) throws Exception {
        String body = response.body().string();
        JsonObject obj = new Gson().fromJson(body, JsonObject.class);
        if (obj.has("url")) {
            String url = obj.get("url").getAsString();
            if (!TextUtils.isEmpty(url) && url.contains("fembed") && url.contains("/v/")) {
                fetchVideoApi(url, "Fembed");
            }
        }
    }

    private void loadPelisplay(String url) {
       loadDisposable = ApiClient
                .get(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new PlayPageConsumer(this, url),
                        ErrorHandler.INSTANCE
                );
    }

    public void extractSources(String url, String html) throws Exception {
        try {
            String regex = "sources\\:.*(file).*(\\.m3u8)";
            Matcher matcher = Pattern.compile(regex).matcher(html);
            while (matcher.find()) {
                String data = matcher.group();
                // Only a block written exactly as "sources:[{file:" with no spaces is taken. Other
                // matches are skipped and the search continues.
                if (!TextUtils.isEmpty(data) && data.startsWith("sources:[{file:")) {
                    String src = data.replace("sources:[{file:", "");
                    src = src.replaceAll("\\s", "");
                    src = src.replaceAll("'", "");
                    if (!TextUtils.isEmpty(src)) {
                        emitVideo(src, url, "Pelisplay");
                    }
                    // Only the first matching sources block is used
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the main file and the backup are fetched when present, so one reply can emit up to two
     * sets of streams.
     */
    public void handleSbplayJson(JsonElement json) throws Exception {
        if (json == null) return;
        try {
            JsonObject obj = json.getAsJsonObject();

            // Used when no config was loaded in the constructor.
            String referer = "https://sbplay2.xyz/";
            if (config != null)
                referer = config.getReferer();


            if (obj.has("stream_data")) {

                JsonObject data = obj.get("stream_data").getAsJsonObject();
                if (data != null) {

                    if (data.has("file")) {
                        String main = data.get("file").getAsString();
                        extractM3u8(main, referer, "Sbp main");
                    }

                    if (data.has("backup")) {
                        String backup = data.get("backup").getAsString();
                        extractM3u8(backup, referer, "Sbp backup");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchVideoApi(String url, String host) {
        String api = url.contains("/v/")
                ? url.replace("/v/", "/api/source/")
                : url;

        streamDisposable = ApiClient
                .getApi(api, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ApiResponseConsumer(this, host),
                        ApiErrorHandler.INSTANCE
                );
    }

    /**
     * Fetches the playlist with the given Referer and emits every matched line, from the scheme to
     * the end of that line. If the body has no match, nothing is emitted. If matching throws or
     * the request fails, the playlist URL itself is emitted instead.
     */
    private void extractM3u8(String url, String referer, String host) {
        if (m3u8Disposables == null)
            m3u8Disposables = new CompositeDisposable();

        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", referer);

        // All playlist fetches share one composite, so release() cancels them together.
        m3u8Disposables.add(
                ApiClient
                        .getWithHeaders(url, headers)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<String>() {
                                    @Override
                                    public void accept(String body) {
                                        if (!TextUtils.isEmpty(body)) {
                                            try {
                                                String regex = "(https|http)\\:\\/\\/.+(index).+[(.m3u8)].*";
                                                Matcher matcher = Pattern.compile(regex).matcher(body);
                                                while (matcher.find()) {
                                                    String line = matcher.group();
                                                    if (TextUtils.isEmpty(line)) continue;
                                                    if (line.startsWith("http") && !TextUtils.isEmpty(line))
                                                        emitVideo(line, referer, host);
                                                }
                                            } catch (Exception e) {
                                                emitVideo(url, referer, host);
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable t) {
                                        emitVideo(url, referer, host);
                                    }
                                }
                        )
        );
    }

    /**
     * Every stream from this path is labelled 720p with size 1.5. Without a listener, the video is
     * dropped.
     */
    private void emitVideo(String url, String referer, String host) {
        if (!TextUtils.isEmpty(url)) {
            Video video = new Video();
            video.setQuality("720p");
            video.setUrl(url);
            video.setRealSize(1.5);
            video.setReferer(referer);
            video.setHost(sourceName + " - " + host);
            if (listener != null)
                listener.onVideo(video);
        }
    }

    public void loadUrl(String url) {
        pageDisposable = ApiClient
                .get(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SourcesPageConsumer(this),
                        SourcesErrorHandler.INSTANCE
                );
    }

    /**
     * Nothing is emitted unless "success" is true. Every data item must carry both "file" and
     * "label"; if one is missing, the exception reaches the caller.
     */
    public void handleSourcesJson(String url, JsonElement json) throws Exception {
        JsonObject obj = json.getAsJsonObject();
        if (obj.has("success") && obj.get("success").getAsBoolean()) {
            if (obj.has("data")) {
                JsonArray data = obj.get("data").getAsJsonArray();
                if (data != null && data.size() > 0) {
                    for (JsonElement elem : data) {
                        JsonObject item = elem.getAsJsonObject();
                        String file = item.get("file").getAsString();
                        String quality = item.get("label").getAsString();
                        if (!TextUtils.isEmpty(file)) {
                            emitVideoWithQuality(file, quality, url);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty label falls back to 720p. The Referer is chosen by a case-sensitive substring of
     * host; any other host leaves the Referer unset.
     */
    private void emitVideoWithQuality(String url, String quality, String host) {
        Video video = new Video();
        video.setQuality(TextUtils.isEmpty(quality) ? "720p" : quality);
        video.setUrl(url);
        video.setRealSize(1.5);
        if (host.contains("Fembed"))
            video.setReferer("https://fembed-hd.com/");

        else if (host.contains("Fplayer"))
            video.setReferer("https://fplayer.info/");

        video.setHost(sourceName + " - " +  host);
        if (listener != null)
            listener.onVideo(video);
    }

    // Empty error handlers for the subscriptions
    static void propagateError(Throwable e) throws Exception {
    }

    /**
     * The decoded text is appended to url. An empty result sends no request. requestWithReferer
     * adds to embedDisposables, so this must run only after loadEmbedPage has created that
     * composite.
     */
    public void handleEncodedSource(String url, String referer, String encoded) throws Exception {
        String decoded = CryptoUtils.decrypt(encoded);
        if (!TextUtils.isEmpty(decoded)) {
            String src = url.concat(decoded);
            requestWithReferer(src, referer, url);
        }
    }

    /**
     * Runs only while the activity is alive. The config header is split at its first ':':
     * "X-Token: abc" gives key "X-Token" and value "abc", and "a:b:c" gives value "b:c".
     */
    private void loadWithHeader(String url) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || activity.isFinishing()) return;

        Map<String, String> headers = new HashMap<>();
        if (config != null) {
            String headerRaw = config.getHeader();
            if (!TextUtils.isEmpty(headerRaw) && headerRaw.contains(":")) {
                String[] parts = headerRaw.split(":", 2);
                if (parts != null) {
                    String key = parts[0].trim();
                    String value = parts[1].trim();
                    headers.put(key, value);
                }
            }
        }

        // Overwritten on each call, so release() cancels only the latest of these requests.
        configDisposable = ApiClient
                .postWithHeader(url, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new ConfigHeaderConsumer(this),
                        ConfigErrorHandler.INSTANCE
                );
    }

    static void propagateCancel(Throwable e) throws Exception {
    }

    private void loadEmbedPage(String pageUrl, String host) {
        if (embedDisposables == null) embedDisposables = new CompositeDisposable();
        if (pageUrl.contains("/d/")) {
            pageUrl = pageUrl.replace("/d/", "/e/");
        }
        embedDisposables.add(
                ApiClient
                        .get(pageUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new EmbedPageConsumer(this, host, pageUrl),
                                EpisodeErrorHandler.INSTANCE
                        )
        );
    }

    /**
     * The key is used to decrypt. Only a result starting with "http" becomes a video, and its
     * Referer is host plus a trailing "/".
     */
    public void emitDoodVideo(String key, String host, String encoded) throws Exception {
        if (!TextUtils.isEmpty(encoded)) {
            String link = CryptoUtils.decrypt(encoded, key);
            if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                Video video = new Video();
                video.setQuality("720p");
                video.setUrl(link);
                video.setReferer(host.concat("/"));
                video.setHost(sourceName + " - Dood");
                if (listener != null)
                    listener.onVideo(video);
            }
        }
    }

    /**
     * A movie (type 0) needs an exact case-insensitive title match. Any other type needs the name
     * to contain "<title> temporada <seasonId>". The first match wins, and parse errors end the
     * search silently.
     */
    public void findMatchingVideo(String html) throws Exception {
        try {
            Element doc = Jsoup.parse(html);
            if (doc == null) return;
            Elements list = doc.select(".video-block");
            if (list == null) return;
            for (Element node : list) {
                Element a = node.selectFirst("a");
                Element name = node.selectFirst(".name");
                String link = "";
                String title = "";
                if (a != null)
                    link = a.attr("href");

                if (name != null)
                    title = name.text().trim();

                if (episodeInfo.getType() == 0) {
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(link)) {
                        if (title.toLowerCase().equals(episodeInfo.getTitle().toLowerCase())) {
                            loadUrl(baseUrl + link);
                            break;
                        }
                    }
                } else {
                    // For example, title "Dark" with seasonId 2 gives "dark temporada 2" after
                    // lowercasing, which matches "Dark Temporada 2 (2019)".
                    String seasonName = episodeInfo.getTitle().concat(" temporada ").concat(String.valueOf(episodeInfo.getSeasonId()));
                    if (title.toLowerCase().contains(seasonName.toLowerCase())) {
                        findEpisode(baseUrl + link);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * This uses getSeason, while findMatchingVideo uses getSeasonId. A video matches when its link
     * ends with "temporada-S-capitulo-C" or its name ends with "Temporada S Capítulo C". The name
     * check is case-sensitive and accented. For season 1, chapter 3 the link must end with
     * "temporada-1-capitulo-3". Errors and failed requests are ignored.
     */
    private void findEpisode(String url) {
       episodeDisposable = ApiClient
                .get(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String html) {
                                try {
                                    Element doc = Jsoup.parse(html);
                                    if (doc == null) return;
                                    Element list = doc.selectFirst(".listing.items.lists");
                                    if (list == null) return;
                                    Elements videos = list.select(".video-block");
                                    if (videos == null) return;
                                    for (Element node : videos) {
                                        Element a = node.selectFirst("a");
                                        String link = "";
                                        if (a != null)
                                            link = a.attr("href");

                                        Element name = a != null ? a.selectFirst(".name") : null;
                                        String title = name != null ? name.text() : "";
                                        String chapterName = "Temporada " + episodeInfo.getSeason()
                                                + " Capítulo " + episodeInfo.getChapter();
                                        if (TextUtils.isEmpty(link))
                                            continue;

                                        String chapterPath = "temporada-" + episodeInfo.getSeason() + "-capitulo-" + episodeInfo.getChapter();
                                        if (link.endsWith(chapterPath.toLowerCase()) || title.endsWith(chapterName)) {
                                            String pageUrl = baseUrl + link;
                                            loadUrl(pageUrl);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) {
                            }
                        }
                );
    }

    /**
     * Runs only while the activity is alive. The first sniffed value is passed on to
     * loadWithHeader; the other two are ignored.
     */
    private void sniffWithWebView(String url, String htmlPage, String userAgent) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || activity.isFinishing())
            return;

        sniffer = new WebViewLoader();
        sniffer.setUserAgent(userAgent);
        sniffer.attach(new WeakReference<>(activity), url);
        sniffer.setListener(
                new SnifferListener() {
                    @Override
                    public void onSniffed(String sourceUrl, String page, String agent) {
                        loadWithHeader(sourceUrl);
                    }
                }
        );
        sniffer.start();
        sniffer.load();
    }

    /**
     * Cancels every tracked request and destroys the sniffer. The listener is kept, and the static
     * sbplayDomain is left as it is.
     */
    public void release() {
        if (searchDisposable != null)
            searchDisposable.dispose();

        if (episodeDisposable != null)
            episodeDisposable.dispose();

        if (loadDisposable != null)
            loadDisposable.dispose();

        if (embedDisposables != null)
            embedDisposables.clear();

        if (m3u8Disposables != null)
            m3u8Disposables.clear();

        if (pageDisposable != null)
            pageDisposable.dispose();

        if (streamDisposable != null)
            streamDisposable.dispose();

        if (sniffer != null)
            sniffer.destroy();

        if (configDisposable != null)
            configDisposable.dispose();
    }

    static void propagateFailure(Throwable e) throws Exception {
    }

    private void requestWithReferer(String url, String referer, String page) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-requested-with", "XMLHttpRequest");
        headers.put("referer", referer);

        // Added to the same composite as the embed pages, so release() cancels it with them.
        embedDisposables.add(
                ApiClient
                        .getWithHeaders(url, headers)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new RequestConsumer(this, url, page),
                                PelisPlusScraper::propagateRequestFailure
                        )
        );
    }

    static void propagateRequestFailure(Throwable e) throws Exception {
    }

}
