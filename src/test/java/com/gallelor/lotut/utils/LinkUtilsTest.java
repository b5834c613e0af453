/*
 * Checks, under Robolectric, that the /e/, embed-ID.html and /d/ link forms each map to the same
 * host's /sources/ID URL, through toSourceUrl or clean.
 */
package com.gallelor.lotut.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUtilsTest {

    @Test
    public void everyLinkFormGivesTheSourcesUrl() {
        assertEquals("https://sbplay2.xyz/sources/ab12", LinkUtils.toSourceUrl("https://sbplay2.xyz/e/ab12"));
        assertEquals("https://streamsss.net/sources/ab12", LinkUtils.clean("https://streamsss.net/embed-ab12.html"));
        assertEquals("https://sbstream.com/sources/ab12", LinkUtils.clean("https://sbstream.com/d/ab12"));
    }
}
