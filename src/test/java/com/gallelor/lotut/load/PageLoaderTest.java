package com.gallelor.lotut.load;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    @Test
    public void startListsVideosFromAllFourSources() throws Exception {
        PageLoader loader = Launcher.open(new File("stubs/sites"), "sid=1",
                Launcher.intent("Blue River", 0, 0, 0).putExtra("altTitle", "2019").putExtra("id", 101)).get();
        assertEquals(new HashSet<>(Arrays.asList(
                "Pvn - Mixdrop · HQ · https://s1.mxcontent.net/v/br7.mp4",
                "Sis - Vidnext · 720p · https://cdn.vidnext.net/br9/index.m3u8",
                "PelisPlus - Pelisplay · 720p · https://cdn.pelisplay.cc/br1/index.m3u8",
                "Cuv - streamtape.com · HQ · https://streamtape.com/e/br4")), new HashSet<>(Launcher.rows(loader)));
    }
}
