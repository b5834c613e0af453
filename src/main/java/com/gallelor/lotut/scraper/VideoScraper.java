/*
 * Scrapes one site for a given title or episode and reports playable video links to a
 * VideoListener, chaining asynchronous ApiClient requests. start() posts a search,
 * findMatchingEntry opens the matching detail page, and the site type then leads either straight
 * to its link buttons or through an episode list and a cookie page. Each link button is fetched so
 * that handleRedirect can route its 301/302 Location to a host-specific resolver, which ends by
 * emitting Video objects. Every request subscribes on the io scheduler and delivers on the Android
 * main thread, so callbacks and the lazily created disposable sets are only touched there. Most
 * errors are swallowed, so a failed step just ends that branch, and release() cancels whatever is
 * still pending.
 */
package com.gallelor.lotut.scraper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallelor.lotut.model.Cookie;
import com.gallelor.lotut.model.Video;
import com.gallelor.lotut.info.EpisodeInfo;
import com.gallelor.lotut.utils.CryptoUtils;
import com.gallelor.lotut.api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Response;

public class VideoScraper {
    /**
     * Prefix of every host label shown to the listener, joined as prefix, dash, then host name.
     */
    private static final String hostTag = "Pvn";
    /**
     * Search and matching inputs: getSiteType() picks both the result selector and the page flow,
     * and getEpisode() picks the episode row. release() nulls it, so start() after release() would
     * fail on the null.
     */
    private EpisodeInfo episodeInfo;
    /**
     * Session cookie and user agent sent with site requests; searchTitle() dereferences it without
     * a null check, so it must be non-null before start().
     */
    private Cookie cookie;
    /**
     * Receives each resolved Video; every emission checks it for null, so results arriving after
     * release() are dropped.
     */
    private VideoListener listener;
    public static final String baseUrl = "https://supernova.to";
    /**
     * Each single Disposable is overwritten by the next request of its kind, while the
     * CompositeDisposable fields are created on first use and collect the link, redirect and page
     * requests that run side by side.
     */
    private Disposable searchDisposable;
    private CompositeDisposable redirectDisposables;
    private Disposable cookieDisposable;
    private CompositeDisposable upstreamDisposables;
    private Disposable detailDisposable;
    private Disposable seonDisposable;
    private CompositeDisposable pageDisposables;
    private CompositeDisposable videoDisposables;
    private Disposable qualityDisposable;
    private Disposable wootlyDisposable;

    /**
     * Only stores the inputs; no request is made until start().
     */
    public VideoScraper(EpisodeInfo episodeInfo, Cookie cookie) {
        this.episodeInfo = episodeInfo;
        this.cookie = cookie;
    }

    /**
     * Cancels all pending work: single subscriptions are disposed, and sets are cleared, which
     * disposes their members but keeps the sets usable. Dropping listener, cookie and episodeInfo
     * afterwards means a late callback cannot emit, and callbacks that read episodeInfo fail
     * inside their own catch blocks.
     */
    public void release() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if(qualityDisposable != null) {
            qualityDisposable.dispose();
        }
        if(wootlyDisposable != null) {
            wootlyDisposable.dispose();
        }
        if(videoDisposables != null) {
            videoDisposables.clear();
        }
        if(redirectDisposables != null) {
            redirectDisposables.clear();
        }
        if(upstreamDisposables != null) {
            upstreamDisposables.clear();
        }
        if(detailDisposable != null) {
            detailDisposable.dispose();
        }
        if(pageDisposables != null) {
            pageDisposables.clear();
        }
        if(cookieDisposable != null) {
            cookieDisposable.dispose();
        }
        if(seonDisposable != null) {
            seonDisposable.dispose();
        }
        this.listener = null;
        this.cookie = null;
        this.episodeInfo = null;
    }

    /**
     * Set this before start(), since any result emitted while it is null is discarded.
     */
    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Entry point; the whole chain begins with the title search.
     */
    public void start() {
        searchTitle();
    }


    /**
     * Takes only the first iframe's src and requests it as the quality frame; a page without an
     * iframe throws on the null element, and the catch ends this branch.
     */
    public void parseIframe(String content) throws Exception {
        if (!TextUtils.isEmpty(content)) {
            try {
                Document doc = Jsoup.parse(content);
                Element source  = doc.selectFirst("iframe");
                String embed = source.attr("src");
                if (!TextUtils.isEmpty(embed)) {
                    fetchQualityFrame(embed);
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Last step of the grab chain: the response body is itself the stream URL and is emitted with
     * a fixed referer only when it starts with http.
     */
    public void fetchWootly(String url) throws Exception {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                emitVideo(url, "https://www.wootly.ch/", "Wootly");
            }
        }
    }

    /**
     * Handles the cookie page: every element with class bcg is a link button whose href goes to
     * fetchPage separately, so several hosts can resolve in parallel.
     */
    public void parseBcgLinks(String content) throws Exception {
        if (!TextUtils.isEmpty(content)) {
            try {
                Document doc = Jsoup.parse(content);
                if (doc != null) {
                    ArrayList<Element> results = doc.select(".bcg");
                    if (results != null && results.size() > 0) {
                        for(Element e: results) {
                            if (e != null) {
                                String url = e.attr("href");
                                if (!TextUtils.isEmpty(url)) {
                                    fetchPage(url);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Handles the detail page. Site type 0 lists the link buttons directly, as parseBcgLinks does;
     * any other value holds an episode list that must first be requested through
     * requestSeonStream.
     */
    public void parseSearchResults(String content) throws Exception {
            if (!TextUtils.isEmpty(content)) {
            try {
                Document doc = Jsoup.parse(content);
                if (doc != null) {
                    if (episodeInfo.getSiteType() == 0) {
                        ArrayList<Element> results = doc.select(".bcg");
                        if (results != null && results.size() > 0) {
                            for(Element e: results) {
                                if (e != null) {
                                    String url = e.attr("href");
                                    if (!TextUtils.isEmpty(url)) {
                                        fetchPage(url);
                                    }
                                }
                            }
                        }
                    } else {
                     requestSeonStream(doc);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Posts the entry's id as s and the data-id of the seon div as t to the same endpoint the
     * search uses, and passes the returned HTML to findEpisodeLink; a page without that div ends
     * the chain.
     */
    private void requestSeonStream(Document document) {
        Element data = document.selectFirst("div[id=seon]");
        if (data != null) {
            String t = data.attr("data-id");
            HashMap<String, String> params = new HashMap<>();
            params.put("s", String.valueOf(episodeInfo.getId()));
            params.put("t", t);
            seonDisposable = ApiClient.postWithCookie("https://supernova.to/xkbc.php", cookie, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::findEpisodeLink,
                            VideoScraper::ignoreSearchError
                    );
        }
    }

    /**
     * Empty handler shared by the search and episode-list posts, so a failure there ends the chain
     * without telling the listener.
     */
    static void ignoreSearchError(Throwable t) throws Exception {

    }

    /**
     * Scans the li items of the mfeed container. Each item needs a link and a text element, taken
     * from class it for site type 1 and from class im for any other type. The first item whose
     * text contains both the title and the alternate title wins, and only its detail page is
     * opened. Null responses, null bodies and parse errors end the chain quietly.
     */
    public void findMatchingEntry(Response<ResponseBody> result) throws Exception {
        if (result == null) {
            return;
        }
        if(result.body() == null) {
            return;
        }
        try {
            ResponseBody resp = result.body();
            // string() consumes the body, so it is read exactly once here.
            String content = resp.string();
            if (!TextUtils.isEmpty(content)) {
                Document doc = Jsoup.parse(content);
                if (doc != null) {
                    Element container = doc.selectFirst(".mfeed");
                    if (container != null) {
                        ArrayList<Element> items = container.select("li");
                        if (items != null && items.size() > 0) {
                            for(Element e: items) {
                                if (e != null) {
                                    Element link = e.selectFirst("a");
                                    Element yearElement = null;
                                    if (episodeInfo.getSiteType() == 1) {
                                        yearElement = e.selectFirst(".it");
                                    } else {
                                        yearElement = e.selectFirst(".im");
                                    }
                                    if (link != null && yearElement != null) {
                                        String url = link.attr("href");
                                        String yearWrapper = yearElement.text();
                                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(yearWrapper)) {
                                            if (yearWrapper.contains(episodeInfo.getTitle()) && yearWrapper.contains(episodeInfo.getAltTitle())) {
                                                openDetailPage(url);
                                                break;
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

    /**
     * Picks the requested episode from the seho rows. The sea text is trimmed and all spaces are
     * removed before parseInt, so a label reading 0 4 becomes 04 and compares equal to episode 4.
     * A label that is not a number throws, the catch swallows it, and the remaining rows are not
     * checked. The first match opens its cookie page.
     */
    public void findEpisodeLink(String content) throws Exception {
        if (!TextUtils.isEmpty(content)) {
            try {
                Document doc = Jsoup.parse(content);
                ArrayList<Element> items = doc.select(".seho");
                if (items != null && items.size() > 0) {
                    for(Element item: items) {
                        Element number = item.selectFirst(".sea");
                        Element info = item.selectFirst(".snfo");
                        if (number != null && info != null) {
                            String rawEpisode = number.text().trim();
                            Element link = info.selectFirst("a");
                            if (!TextUtils.isEmpty(rawEpisode) && link != null) {
                                String url = link.attr("href");
                                String epNumber = rawEpisode.replaceAll(" ", "");
                                if (episodeInfo.getEpisode() == Integer.parseInt(epNumber)) {
                                    openCookiePage(url);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * Pulls a sources array out of an embed page script. The pattern needs sources, a colon, one
     * whitespace, an opening bracket and a quoted http or https URL, and its greedy tail runs to
     * the last ] or $ on that line. For sources: ["u1", "u2"], removing the label and every space
     * leaves a JSON array that Gson reads as two strings, and the video is emitted once per
     * string. Only the first match ending in ] is used, and errors are printed rather than
     * rethrown.
     */
    public void parseSources(Video video, String raw) throws Exception {
        try {
            Pattern p = Pattern.compile("(sources\\:\\s\\[\\\"http(s?).*[]$])");
            Matcher m = p.matcher(raw);
            while (m.find()) {
                String str = m.group();
                if (!TextUtils.isEmpty(str) && str.startsWith("sources")) {
                    if (str.endsWith("]")) {
                        str = str.replaceFirst("sources:", "").replaceAll(" ", "");
                        ArrayList<String> list = new Gson().fromJson(str, new VideoListToken().getType());
                        if (list != null && list.size() > 0) {
                            for(String url: list) {
                                video.setUrl(url);
                                if (listener != null) {
                                    listener.onVideo(video);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins baseUrl with the relative episode path; cookie and user agent go as headers only when
     * a cookie exists, and the page feeds parseBcgLinks.
     */
    private void openCookiePage(String path) {
        String url = baseUrl.concat(path);
        HashMap<String, String> headers = new HashMap<>();
        if (cookie != null) {
            headers.put("cookie", cookie.getCookie());
            headers.put("user-agent", cookie.getUserAgent());
        }
        cookieDisposable = ApiClient.fetchWithHeaders(url, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::parseBcgLinks,
                        VideoScraper::ignoreCookiePageError
                );
    }

    static void ignoreCookiePageError(Throwable t) throws Exception {

    }

    /**
     * Opens the matched entry's relative path under baseUrl with the session cookie and hands the
     * page to parseSearchResults.
     */
    private void openDetailPage(String path) {
        detailDisposable = ApiClient.fetchWithCookie(baseUrl.concat(path), cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::parseSearchResults,
                        VideoScraper::ignoreDetailError
                );

    }

    static void ignoreDetailError(Throwable t) throws Exception {

    }

    /**
     * Posts the title as q, with the cookie and user agent in the map ApiClient.post receives as
     * its third argument. findMatchingEntry gets the whole Response and checks its body for null
     * itself.
     */
    private void searchTitle() {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("q", episodeInfo.getTitle());

        HashMap<String, String> params = new HashMap<>();
        params.put("cookie", cookie.getCookie());
        params.put("user-agent", cookie.getUserAgent());

        searchDisposable = ApiClient.post("https://supernova.to/xkbc.php", payload, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::findMatchingEntry,
                        VideoScraper::ignoreSearchError
                );

    }

    /**
     * Requests one link button URL exactly as given and passes the raw Response to handleRedirect,
     * since the target is read from its Location header rather than from the body. The set is
     * created here on first use, and fetchWootlyPage relies on that.
     */
    private void fetchPage(String url) {
        if (pageDisposables == null) {
            pageDisposables = new CompositeDisposable();
        }
        pageDisposables.add(
                ApiClient.fetchPageWithCookie(url, cookie)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                                this::handleRedirect,
                                VideoScraper::ignoreFetchPageError
                        )
        );
    }

    static void ignoreFetchPageError(Throwable t) throws Exception {

    }

    /**
     * Routes a link button by its redirect. Only a 301 or 302 whose Location starts with http is
     * handled; other codes, relative locations and unmatched hosts are dropped. Four hosts matched
     * by name go to addVideo with a display name, one family of hosts goes to loadDoodPage with
     * its base domain, and another goes to fetchWootlyPage.
     */
    public void handleRedirect(Response<ResponseBody> result) throws Exception {
        if (result == null) {
            return;
        }
        if (result.code() == 301 || result.code() == 302) {
            String location = result.headers().get("Location");
            if (location != null && !TextUtils.isEmpty(location)) {
                if (location.startsWith("http")) {
                    String host = "Gstream";
                    if (location.contains("mixdrop.co")) {
                        // Share links are turned into embed links by swapping the /f/ segment for
                        // /e/.
                        if (location.contains("mixdrop.co/f")) {
                            location = location.replace("/f/", "/e/");
                        }
                         host = "Mixdrop";
                    } else if (location.contains("https://vidlox")) {
                        host = "Vidlox";
                    } else if (location.contains("https://videobin")) {
                        host = "videobin";
                    } else if (location.contains("https://upstream.to")) {
                        host = "Upstream";
                    } else if (location.contains("dood.")) {
                        host = "Dood";
                    }

                    if (location.contains("mixdrop.co") || location.contains("https://videobin") || location.contains("https://vidlox") ||
                            location.contains("https://upstream.to")) {
                        addVideo(location, host);
                    } else if (location.contains("dood.")) {
                        // The base domain is chosen by the first listed suffix that the location
                        // contains, or else the default; it later prefixes the resolved path and
                        // forms the final referer.
                        String domain = "https://dood.to";
                        if (location.contains("dood.ws")) {
                            domain = "https://dood.ws";
                        } else if (location.contains("dood.wf")) {
                            domain = "https://dood.wf";
                        } else if (location.contains("dood.watch")) {
                            domain = "https://dood.watch";
                        } else if (location.contains("dood.to")) {
                            domain = "https://dood.to";
                        } else if (location.contains("dood.so")) {
                            domain = "https://dood.so";
                        }
                        loadDoodPage(location, domain);
                    } else if (location.contains("wootly.ch")) {
                        fetchWootlyPage(location);
                    }
                }
            }
        }
    }

    /**
     * Runs only when pageDisposables exists, which fetchPage guarantees on this path; parseIframe
     * then takes the first iframe of the page.
     */
    private void fetchWootlyPage(String url) {
        if (pageDisposables != null) {
            pageDisposables.add(
                    ApiClient.fetchEmbed(url)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::parseIframe,
                                    VideoScraper::ignoreWootlyPageError
                            )
            );
        }
    }

    static void ignoreWootlyPageError(Throwable t) throws Exception {

    }

    /**
     * Builds the grab request from the quality frame response. Set-Cookie headers are cut to their
     * name=value part and joined with a semicolon and space, so a=1; Path=/ and b=2; HttpOnly give
     * a=1; b=2. The body is then searched for vd="…", and tk="…"; and quotes and separators are
     * stripped to leave the id and the token. Only when both are found is the grab URL requested,
     * with the iframe URL as referer and the joined cookies.
     */
    public void parseWootlyResponse(String referer, Response<ResponseBody> result) throws Exception {
        if (result == null) {
            return;
        }
        String cookies = "";
        Headers headers = result.headers();
        List<String> sets = headers.values("Set-Cookie");
        for(String s: sets) {
            String pair = s.split(";")[0];
            cookies = cookies.isEmpty() ? pair : cookies.concat("; ").concat(pair);
        }
        if (result.body() != null) {
            ResponseBody body = result.body();
            String content = body.string();
            Pattern pattern = Pattern.compile("vd=\"(\\w+)\",", Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(content);
            String videoId = "";
            while (matcher.find()) {
                String data = matcher.group();
                if (!TextUtils.isEmpty(data)) {
                    if (data.startsWith("vd=")) {
                        data = data.replace("vd=","");
                        data = data.replaceAll("\"", "");
                        videoId = data.replace(",", "");
                        break;
                    }
                }
            }
            Pattern tokenPattern = Pattern.compile("tk=\"[a-zA-Z0-9]*\";", Pattern.MULTILINE);
            Matcher tokenMatcher = tokenPattern.matcher(content);
            String token = "";
            while (tokenMatcher.find()) {
                String data = tokenMatcher.group();
                if (!TextUtils.isEmpty(data)) {
                    if (data.startsWith("tk=")) {
                        data = data.replace("tk=","");
                        data = data.replaceAll("\"", "");
                        token = data.replace(";", "");
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(videoId)) {
                String url = "https://www.wootly.ch/grabd?t=".concat(token).concat("&id=").concat(videoId);
                fetchWootlyStream(url, referer, cookies);
            }
        }
    }

    /**
     * Passes the grab response body to fetchWootly; the field keeps only the latest such request.
     */
    private void fetchWootlyStream(String url, String referer, String cookie) {
        wootlyDisposable = ApiClient.fetchGrab(url, referer, cookie)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::fetchWootly,
                        VideoScraper::ignoreWootlyFrameError
                );
    }

    static void ignoreWootlyFrameError(Throwable t) throws Exception {

    }

    /**
     * Requests the iframe URL with header qdf set to 1 and passes the whole Response, headers
     * included, to parseWootlyResponse, which needs its Set-Cookie values; the iframe URL goes
     * along to become the later referer.
     */
    private void fetchQualityFrame(String url) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("qdf", "1");
        qualityDisposable = ApiClient.fetchResponse(url, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> parseWootlyResponse(url, response),
                        VideoScraper::ignoreQualityError
                );
    }

    static void ignoreQualityError(Throwable t) throws Exception {

    }

    /**
     * Builds a Video with fixed 720p quality and a fixed real size for the fetchWootly and
     * fetchUpstream paths, labelled with hostTag and the given host.
     */
    private void emitVideo(String url, String referer, String host) {
        Video video = new Video();
        video.setQuality("720p");
        video.setRealSize(1.7);
        video.setUrl(url);
        video.setReferer(referer);
        video.setHost(hostTag + " - " + host);
        if (listener != null) {
            listener.onVideo(video);
        }
    }

    /**
     * Last step of the loadDoodPage chain: CryptoUtils.decodeWithKey decodes the body using the
     * request URL as its second argument, and only a result starting with http is emitted, at
     * 720p, with the base domain plus a slash as referer.
     */
    public void parseDoodSource(String url, String domain, String value) throws Exception {
        if (!TextUtils.isEmpty(value)) {
            String link = CryptoUtils.decodeWithKey(value, url);
            if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                Video video = new Video();
                video.setQuality("720p");
                video.setUrl(link);
                video.setReferer(domain.concat("/"));
                video.setHost(hostTag.concat(" - Dood"));
                if (listener != null) {
                    listener.onVideo(video);
                }
            }
        }
    }

    public void parseDoodPage(String domain, String referer, String html) throws Exception {
        // The page holds a relative path that is resolved against the Dood domain
        String path = CryptoUtils.extractPath(html);
        if (!TextUtils.isEmpty(path)) {
            fetchWithReferer(domain.concat(path), referer, domain);
        }
    }

    /**
     * Turns a /d/ link into its /e/ embed form, fetches it, and passes the page, the base domain
     * and the embed URL (the later referer) to parseDoodPage. The requests share
     * redirectDisposables, which is created here if needed and which fetchWithReferer relies on.
     */
    private void loadDoodPage(String url, String domain) {
        if (redirectDisposables == null) {
            redirectDisposables = new CompositeDisposable();
        }
        if (url.contains("/d/")) {
            url = url.replace("/d/", "/e/");
        }
        // Effectively final copy, so the lambda can capture the rewritten URL.
        String finalUrl = url;
        redirectDisposables.add(
                ApiClient.fetchEmbed(finalUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                s -> parseDoodPage(domain, finalUrl, s),
                                VideoScraper::ignoreDoodError
                        )
        );
    }

    static void ignoreDoodError(Throwable t) throws Exception {

    }


    /**
     * Requests the resolved path as an XMLHttpRequest with the embed page as referer, then hands
     * the body to parseDoodSource together with this URL, which serves as its decoding input.
     * redirectDisposables must already exist, and loadDoodPage ensures it does.
     */
    private void fetchWithReferer(String url, String referer, String domain) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-requested-with", "XMLHttpRequest");
        headers.put("referer", referer);
        redirectDisposables.add(
            ApiClient.fetchWithHeaders(url, headers)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            s -> parseDoodSource(url, domain, s),
                            VideoScraper::ignoreWootlyFrameError
                    )
        );
    }


    /**
     * Normalizes a host URL: all whitespace is removed, and several hosts' share paths are
     * rewritten to embed paths, for example a /v/ segment becomes /e/. The page URL also serves as
     * referer.
     */
    private void addVideo(String url, String host) {
        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll("\\s", "");
            if (url.startsWith("https://abcvideo.cc/") && !url.contains("embed")) {
                url = url.replace("cc/", "cc/embed-");
            }
            if (url.startsWith("https://streamtape.com") && url.contains("/v/")) {
                url = url.replace("/v/", "/e/");
            }
            if (url.startsWith("https://vidoza.net") && !url.contains("embed")) {
                url = url.replace("net/", "net/embed-");
            }
            if (url.startsWith("https://aparat.cam")) {
                url = url.replace("https://aparat.cam", "https://wolfstream.tv");
            }
            if (!TextUtils.isEmpty(url)) {
                Video video = new Video();
                video.setQuality("HQ");
                video.setUrl(url);
                video.setReferer(url);
                video.setHost(hostTag + " - " + host);
                // Pages from these two hosts are checked for removal and quality by
                // checkVideoPage; all others are embed pages that parseSources scans for a sources
                // array.
                if(url.startsWith("https://videobin") || url.startsWith("https://vidlox")) {
                    loadVideoPage(video);
                } else {
                    loadEmbedPage(video);
                }
            }
        }
    }

    /**
     * Fetches the embed page and emits whatever parseSources finds in it; failures end quietly.
     */
    private void loadEmbedPage(Video video) {
        if (redirectDisposables == null) {
            redirectDisposables = new CompositeDisposable();
        }
        redirectDisposables.add(
                ApiClient.fetch(video.getUrl())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (s) -> {
                                    parseSources(video, s);
                                },
                                VideoScraper::ignoreEmbedError
                        )
        );
    }

    /**
     * Fetches the host page for checkVideoPage; request failures are ignored inline.
     */
    private void loadVideoPage(final Video video) {
        if (videoDisposables == null) {
            videoDisposables = new CompositeDisposable();
        }
       videoDisposables.add(
                   ApiClient.fetch(video.getUrl())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                  (s) -> {
                                      checkVideoPage(video,s);
                                  },
                                   (throwable) -> {

                                   }
                            )
       );
    }

    static void ignoreEmbedError(Throwable t) throws Exception {

    }

    /**
     * Emits the video only when the markup contains none of the listed removal or error phrases.
     */
    public void checkVideoPage(Video video, String raw) throws Exception {
        Document doc = Jsoup.parse(raw);
        Elements elements = doc.getElementsByTag("html");
        // Jsoup always builds an html root element, so index 0 exists.
        String html = elements.get(0).outerHtml();
        if (!html.contains("Error. The video was deleted") && !html.contains("File was deleted") && !html.contains("Not Found") && !html.contains("file was deleted") &&
                !html.contains("Oops!") && !html.contains("404 Video not found") && !html.contains("Oopps. The page") && !html.contains("Forbidden") && !html.contains("Video Was Deleted") &&
                !html.contains("has been deleted") && !html.contains("WE ARE SORRY") && !html.contains("has been removed") && !html.contains("Has Been Removed")) {
            // Quality is the first of 1080p, 720p and 480p found in the markup, each with its own
            // real size. A page naming none of them is reported as HQ, and a page mentioning both
            // 720p and 1080p is reported as 1080p.
            String quality = "480p";
            if (!TextUtils.isEmpty(html)) {
                if (html.contains("1080p")) {
                    quality = "1080p";
                    video.setRealSize(1.0);
                } else if (html.contains("720p")) {
                    quality = "720p";
                    video.setRealSize(0.7);
                } else if (html.contains("480p")) {
                    quality = "480p";
                    video.setRealSize(0.5);
                } else {
                    quality = "HQ";
                }
            } else {
                quality = "HQ";
            }
            video.setQuality(quality);
            if (listener != null) {
                listener.onVideo(video);
            }
        }
    }

    /**
     * Fetches a page with a fixed referer and emits the first http or https URL on that line that
     * contains upstreamcdn and then index. The final pattern element is a one-character class, so
     * the greedy match ends at the last character on the line that is one of ( . m 3 u 8 ) or $.
     * If the regex throws or the request fails, the page URL itself is emitted instead; an empty
     * page emits nothing.
     */
    public void fetchUpstream(String url) {
        if (upstreamDisposables == null) {
            upstreamDisposables = new CompositeDisposable();
        }
        upstreamDisposables
                .add(
                        ApiClient.fetchReferer(url,"https://upstream.to/")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Consumer<String>() {
                                            @Override
                                            public void accept(@NonNull String s) {
                                                if (!TextUtils.isEmpty(s)) {
                                                    try {
                                                        Pattern p = Pattern.compile("(https|http)\\:\\/\\/.+(upstreamcdn).+(index).+[(.m3u8)$]");
                                                        Matcher m = p.matcher(s);
                                                        while (m.find()) {
                                                            String str = m.group();
                                                            if (!TextUtils.isEmpty(str) && str.startsWith("http")) {
                                                                emitVideo(str, "https://upstream.to/", "Upstream");
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        emitVideo(url, "https://upstream.to/", "Upstream");
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable throwable) {
                                                emitVideo(url, "https://upstream.to/", "Upstream");
                                            }
                                        }
                                )
                );
    }

}
