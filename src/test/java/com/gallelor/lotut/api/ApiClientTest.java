/*
 * Checks ApiClient's three kinds of call against a stub site built in a temporary folder. The test
 * for the raw response call expects a 302 and its Location header back. The test for the body call
 * expects a missing page to arrive as an error and a found page as its text. The last test reads
 * RequestLog to check the method, cookie, user agent, Host and referer actually sent. Each test
 * subscribes and then reads results straight away, so it relies on the call having emitted by
 * then.
 */
package com.gallelor.lotut.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallelor.lotut.model.Cookie;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public TemporaryFolder sites = new TemporaryFolder();

    private RequestLog log;
    /**
     * Each subscribe passes results::add as both the value and the error handler, so values and
     * Throwables share this list in arrival order and the tests tell them apart by type.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        File site = sites.newFolder("site.test");
        // The stub for moved holds a whole raw HTTP response: a 302 status line, a Location
        // header, a blank line, then the body.
        Files.writeString(new File(site, "moved").toPath(), "HTTP/1.1 302 Found\nLocation: https://other.test/page\n\nmoved");
        Files.writeString(new File(site, "page").toPath(), "hello");
        // RequestLog.record is called after the server starts; it rebuilds ApiClient.client with a
        // recording network interceptor, so only requests from this point on are logged.
        SiteServer.start(sites.getRoot());
        log = RequestLog.record();
    }

    @Test
    public void responseCallKeepsTheRedirect() {
        ApiClient.getResponse("https://site.test/moved").subscribe(results::add, results::add);
        // A Response rather than a Throwable is expected here, so getResponse passes the 302
        // through instead of following it to other.test.
        Response<?> response = (Response<?>) results.get(0);
        assertEquals(302, response.code());
        assertEquals("https://other.test/page", response.headers().get("Location"));
    }

    @Test
    public void bodyCallMakesNotFoundAnError() {
        ApiClient.get("https://site.test/missing").subscribe(results::add, results::add);
        ApiClient.get("https://site.test/page").subscribe(results::add, results::add);
        // The missing page comes first in results, and it must be the error, while the found page
        // comes second as its body text.
        assertTrue(results.get(0) instanceof Throwable);
        assertEquals("hello", results.get(1));
    }

    @Test
    public void cookieAndHeaderVariantsSendThem() {
        ApiClient.postWithCookie("https://site.test/page", new Cookie("sid=1", "Agent/1"), Collections.singletonMap("q", "x"))
                .subscribe(results::add, results::add);
        ApiClient.getApi("https://site.test/page", "https://site.test/v/1").subscribe(results::add, results::add);
        assertEquals("POST", log.sent.get(0).method());
        assertEquals("sid=1", log.sent.get(0).header("cookie"));
        assertEquals("Agent/1", log.sent.get(0).header("user-agent"));
        // Because the interceptor is a network interceptor, it sees the Host header as it went
        // out, here the stub host name.
        assertEquals("site.test", log.sent.get(0).header("Host"));
        assertEquals("https://site.test/v/1", log.sent.get(1).header("referer"));
    }
}
