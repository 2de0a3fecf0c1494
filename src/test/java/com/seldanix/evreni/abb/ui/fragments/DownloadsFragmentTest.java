package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.service.DownloadServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {

    private final DownloadServiceTest downloads = new DownloadServiceTest();

    @Before
    public void setUp() throws Exception {
        downloads.setUp();
    }

    @After
    public void tearDown() {
        downloads.tearDown();
    }

    @Test
    public void theDownloadsScreenListsTheQueueLiveAndAFailedItemLetsTheQueueGoOn() {
        Activity music = DownloadServiceTest.launch(true);
        DownloadServiceTest.openDiscover(music);
        AppStart.row(AppStart.screen(music).getView().findViewById(R.id.recyclerView), "Rainy Day").performClick();
        MusicListFragment playlist = AppStart.awaitScreen(music, MusicListFragment.class);
        RecyclerView songs = playlist.getView().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> AppStart.texts(songs).contains("Light Rain"));
        // Quiet Field has no source at the server.
        for (String title : new String[]{"Quiet Field", "Rain Dance", "Light Rain"}) {
            AppStart.row(songs, title).findViewById(R.id.btnAudio).performClick();
        }

        // The screen is open before the service takes the items, which then appear.
        music.findViewById(R.id.layoutDownload).performClick();
        DownloadsFragment screen = AppStart.awaitScreen(music, DownloadsFragment.class);
        RecyclerView rows = screen.getView().findViewById(R.id.recyclerView);
        assertEquals(0, rows.getAdapter().getItemCount());
        DownloadServiceTest.deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Appended in order; the first may already have run.
        List<String> shown = AppStart.texts(rows);
        assertTrue(shown.toString(), shown.indexOf("Quiet Field") == 0 && shown.indexOf("Rain Dance") > 0);
        assertEquals(Arrays.asList("Light Rain", "Audio - Waiting"), shown.subList(shown.size() - 2, shown.size()));

        // The row's cancel button cancels the waiting item; the failed one lets the queue go on.
        child(rows, "Light Rain").findViewById(R.id.btnCancel).performClick();
        DownloadServiceTest.awaitClosely(() -> AppStart.texts(rows).contains("%100"));
        AppStart.idleUntil(() -> AppStart.texts(rows).equals(Arrays.asList(
                "Quiet Field", "Audio - Failed", "Rain Dance", "Audio - Completed", "Light Rain", "Audio - Download canceled")));
        AppStart.idleUntil(() -> DownloadServiceTest.notices.contains("Quiet Field could not be downloaded"));
    }

    private static View child(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppStart.texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        }
        return null;
    }
}
