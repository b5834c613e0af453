package com.gallelor.lotut.load;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    @Test
    public void startListsVideosFromAllFourSources() throws Exception {
        PageLoader loader = Launcher.open(new File("stubs/sites"), "sid=1",
                Launcher.intent("Blue River", 0, 0, 0).putExtra("altTitle", "2019").putExtra("id", 101)).get();
        Set<String> sources = new HashSet<>();
        for (String row : Launcher.rows(loader)) {
            sources.add(row.substring(0, row.indexOf(' ')));
        }
        assertEquals(new HashSet<>(Arrays.asList("Pvn", "Sis", "PelisPlus", "Cuv")), sources);
    }
}
