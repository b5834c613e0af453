/*
 * Robolectric tests of ConfigFactory: getCookie reads a site's cookie from the WebView
 * CookieManager, and create reads a host's domain, header and referer from the SharedPreferences
 * file named by its key, each giving null when nothing was stored.
 */
package com.gallelor.lotut.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.CookieManager;

import com.gallelor.lotut.model.ConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFactoryTest {

    private final ActivityContext context = new ActivityContext(RuntimeEnvironment.getApplication());

    @Test
    public void nothingStoredGivesNull() {
        assertNull(ConfigFactory.getCookie(context, "https://site.test"));
        // Null, not an empty config, is the expected result for a key that has no saved
        // preferences.
        assertNull(ConfigFactory.create(context, "sbplay"));
    }

    @Test
    public void storedValuesAreRead() {
        CookieManager.getInstance().setCookie("https://site.test", "sid=1");
        // commit() writes synchronously, so the values are in place before create reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("sbplay", Context.MODE_PRIVATE).edit()
                .putString("domain", "https://sb.test").putString("header", "X-Key: 1").putString("referer", "https://sb.test/").commit();
        assertEquals("sid=1", ConfigFactory.getCookie(context, "https://site.test").getCookie());
        // The test stores no user agent, so only its presence is checked, not its value.
        assertNotNull(ConfigFactory.getCookie(context, "https://site.test").getUserAgent());
        ConfigProvider config = ConfigFactory.create(context, "sbplay");
        assertEquals("https://sb.test", config.getDomain());
        assertEquals("X-Key: 1", config.getHeader());
        assertEquals("https://sb.test/", config.getReferer());
    }
}
