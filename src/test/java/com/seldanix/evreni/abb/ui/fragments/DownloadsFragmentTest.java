/*
 * Follows three audio downloads queued from a playlist through the downloads screen: one with no
 * source, one that completes and one cancelled from its row. A DownloadServiceTest instance lends
 * this class its setup and teardown. The test holds that class's static store monitor, so the row
 * texts can be checked while one item is still in progress. child returns the laid-out row that
 * holds a title, or null.
 */
package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
        // Waits for the last song, so every row clicked below is already bound.
        AppStart.idleUntil(() -> AppStart.texts(songs).contains("Light Rain"));
        // Quiet Field has no source at the server.
        for (String title : new String[]{"Quiet Field", "Rain Dance", "Light Rain"}) {
            // Queued in this order, which the downloads screen keeps below.
            AppStart.row(songs, title).findViewById(R.id.btnAudio).performClick();
        }

        // The screen is open before the service takes the items, which then appear.
        music.findViewById(R.id.layoutDownload).performClick();
        DownloadsFragment screen = AppStart.awaitScreen(music, DownloadsFragment.class);
        RecyclerView rows = screen.getView().findViewById(R.id.recyclerView);
        // Zero rows proves the screen was opened before deliver hands the items over.
        assertEquals(0, rows.getAdapter().getItemCount());
        // While the media scan is held up, Rain Dance shows its progress (updates come at most once
        // a second, so the last one shown may be below 100) and Light Rain waits; its row's cancel
        // button cancels it.
        synchronized (DownloadServiceTest.store) {
            // Everything up to the closing brace runs with store locked, and leaving the block
            // lets the held work go on.
            DownloadServiceTest.deliver();
            // Seven texts means three rows plus one progress text. The third text must be a
            // percent sign followed by digits, such as %87, since the exact value depends on
            // update timing.
            AppStart.idleUntil(() -> AppStart.texts(rows).size() == 7 && AppStart.texts(rows).get(2).matches("%\\d+"));
            // The progress text is copied from the list itself because its number varies.
            assertEquals(Arrays.asList("Quiet Field", "Audio - Failed", AppStart.texts(rows).get(2), "Rain Dance", "Audio - Downloading", "Light Rain", "Audio - Waiting"),
                    AppStart.texts(rows));
            // A tap after the list changed, before its next layout, finds no row and cancels nothing.
            rows.getAdapter().notifyDataSetChanged();
            // After notifyDataSetChanged and before a layout pass, the row's adapter position is
            // unknown, so this first click finds no row. The 100 ms idle lets layout run, so the
            // second click takes effect.
            child(rows, "Light Rain").findViewById(R.id.btnCancel).performClick();
            AppStart.idleFor(Duration.ofMillis(100));
            // Looked up again, since the layout may have bound the rows to other views.
            child(rows, "Light Rain").findViewById(R.id.btnCancel).performClick();
        }
        // Once the block ends, the progress text is gone and each row holds only its title and
        // status.
        AppStart.idleUntil(() -> AppStart.texts(rows).equals(Arrays.asList(
                "Quiet Field", "Audio - Failed", "Rain Dance", "Audio - Completed", "Light Rain", "Audio - Download canceled")));
        // The failed item also posts a notice that names its title.
        AppStart.idleUntil(() -> DownloadServiceTest.notices.contains("Quiet Field could not be downloaded"));
    }

    private static View child(RecyclerView rows, String title) {
        // Searches only the attached child views, so a title scrolled out of view gives null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppStart.texts(rows.getChildAt(i)).contains(title)) return rows.getChildAt(i);
        }
        return null;
    }
}
