/*
 * Checks that CryptoUtils extracts the pass path, or gives an empty string when there is none, and
 * builds a link from a base URL and that path.
 */
package com.gallelor.lotut.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void extractPathFindsThePassPathOrNothing() {
        assertEquals("/pass_md5/12-34/tok9", CryptoUtils.extractPath("$.get('/pass_md5/12-34/tok9', function (d) {"));
        assertEquals("", CryptoUtils.extractPath("<html>File not found</html>"));
    }

    @Test
    public void decodeAddsTailTokenAndExpiry() {
        String link = CryptoUtils.decodeUrl("https://c.video/abc~\n", "https://dood.to/pass_md5/12-34/tok9");
        // The tail and expiry vary, so only their shape is matched; the base's trailing newline is
        // dropped and the token is the path's last segment.
        assertTrue(link, link.matches("https://c\\.video/abc~[A-Za-z0-9]{10}\\?token=tok9&expiry=\\d+"));
    }
}
