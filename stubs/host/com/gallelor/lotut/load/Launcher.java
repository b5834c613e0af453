package com.gallelor.lotut.load;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.gallelor.lotut.api.SiteServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the host that starts the app, run under Robolectric: it serves the pages in
 * -Dsites, stores -Dcookie for every site there (what a visit in the WebView leaves), starts
 * PageLoader for the title given and prints the rows of its list once the list stops growing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent intent = intent(System.getProperty("title"), Integer.parseInt(System.getProperty("type", "0")),
                Integer.parseInt(System.getProperty("season", "0")), Integer.parseInt(System.getProperty("episode", "0")))
                .putExtra("altTitle", System.getProperty("altTitle", ""))
                .putExtra("id", Integer.parseInt(System.getProperty("id", "0")));
        ActivityController<PageLoader> controller = open(new File(System.getProperty("sites")), System.getProperty("cookie"), intent);
        List<String> rows = rows(controller.get());
        for (String row : rows) {
            System.out.println(row);
        }
        System.out.println(rows.size() + " rows");
        controller.pause().stop().destroy();
    }

    public static Intent intent(String title, int type, int season, int episode) {
        return new Intent(RuntimeEnvironment.getApplication(), PageLoader.class)
                .putExtra("title", title)
                .putExtra("type", type)
                .putExtra("season", season)
                .putExtra("episode", episode);
    }

    public static ActivityController<PageLoader> open(File sites, String cookie, Intent intent) throws Exception {
        serve(sites, cookie);
        return Robolectric.buildActivity(PageLoader.class, intent).setup();
    }

    public static void serve(File sites, String cookie) throws Exception {
        SiteServer.start(sites);
        if (cookie != null) {
            for (File site : sites.listFiles()) {
                CookieManager.getInstance().setCookie("https://" + site.getName(), cookie);
            }
        }
    }

    public static List<String> rows(PageLoader loader) throws InterruptedException {
        ListView list = (ListView) ((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0);
        idle(list::getCount);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    /**
     * Runs the main looper until count has not grown for two seconds (thirty at most).
     */
    public static void idle(IntSupplier count) throws InterruptedException {
        int seen = -1;
        long end = System.currentTimeMillis() + 30000;
        for (long quiet = 0; quiet < 2000 && System.currentTimeMillis() < end; quiet += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            if (count.getAsInt() != seen) {
                seen = count.getAsInt();
                quiet = 0;
            }
            Thread.sleep(100);
        }
    }
}
