/*
 * Checks that the video and audio folders picked on the settings screen are stored and shown, and
 * that later downloads are written into them. A private DownloadServiceTest instance lends this
 * class its setUp and tearDown, and that class's static helpers launch the app, open Discover,
 * queue downloads and deliver them. clickInScreen taps a view in the current fragment and lets the
 * looper run briefly, and every navigation step relies on that before it awaits the next screen.
 */
package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.service.DownloadServiceTest;
import com.seldanix.evreni.abb.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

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
    public void foldersChosenInTheSettingsReceiveTheNextDownloads() throws Exception {
        File folder = new File(Constants.DEFAULT_VIDEO_DIR, "Clips");
        File songs = new File(Constants.DEFAULT_AUDIO_DIR, "Picks");
        // Both folders must be new: mkdirs returns false for a folder that already exists, and the
        // && skips the second mkdirs when the first one fails.
        assertTrue(folder.mkdirs() && songs.mkdirs());
        Activity music = DownloadServiceTest.launch(true);
        AppStart.awaitScreen(music, HomeFragment.class);

        // The settings button on the home banner, then the video folder row.
        clickInScreen(music, R.id.btnConfig);
        AppStart.awaitScreen(music, ConfigFragment.class);
        clickInScreen(music, R.id.layoutVideoDir);
        AppStart.awaitScreen(music, FoldersFragment.class);

        // The browser starts in the current folder; open its "Clips" folder and select it.
        AppStart.row(AppStart.screen(music).getView().findViewById(R.id.recyclerView), "Clips").performClick();
        // The short idle lets the browser move into Clips before btnAction picks the folder it now
        // shows.
        AppStart.idleFor(java.time.Duration.ofMillis(100));
        clickInScreen(music, R.id.btnAction);
        AppStart.awaitScreen(music, ConfigFragment.class);

        // The stored path under the preference key and the label on the returned screen are both
        // checked, so the save and the display are each covered.
        assertEquals(folder.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(music)
                .getString("PREFS_DOWNLOAD_VIDEO_DIR", null));
        assertEquals(folder.getAbsolutePath(), ((TextView) AppStart.screen(music).getView().findViewById(R.id.txtVideoDir)).getText().toString());

        // The same for the music folder.
        clickInScreen(music, R.id.layoutAudioDir);
        AppStart.awaitScreen(music, FoldersFragment.class);
        AppStart.row(AppStart.screen(music).getView().findViewById(R.id.recyclerView), "Picks").performClick();
        AppStart.idleFor(java.time.Duration.ofMillis(100));
        clickInScreen(music, R.id.btnAction);
        AppStart.awaitScreen(music, ConfigFragment.class);
        assertEquals(songs.getAbsolutePath(), ((TextView) AppStart.screen(music).getView().findViewById(R.id.txtAudioDir)).getText().toString());

        // The next downloads land there, and the song is listed among the downloaded ones.
        DownloadServiceTest.openDiscover(music);
        // Both buttons on the same details screen queue one item per format, and deliver is called
        // once after both are queued.
        DownloadServiceTest.downloadFromDetails(music, "Rain Dance", R.id.btnDownloadAudio);
        DownloadServiceTest.downloadFromDetails(music, "Rain Dance", R.id.btnDownloadVideo);
        DownloadServiceTest.deliver();
        // File names come from the title with the space turned into an underscore, so Rain Dance
        // gives Rain_Dance.mp4 and Rain_Dance.mp3.
        AppStart.idleUntil(() -> new File(folder, "Rain_Dance.mp4").exists());
        assertTrue(new File(songs, "Rain_Dance.mp3").exists());
        // Tab3 leads to the library, whose latest-music list must show the new file.
        music.findViewById(R.id.Tab3).performClick();
        AppStart.awaitScreen(music, LibraryFragment.class).getView().findViewById(R.id.btnLatestMusics).performClick();
        MusicListFragment latest = AppStart.awaitScreen(music, MusicListFragment.class);
        // The list shows the file name Rain_Dance rather than the title, which is why the
        // underscore form is awaited.
        AppStart.idleUntil(() -> AppStart.texts(latest.getView()).contains("Rain_Dance"));
    }

    /**
     * Clicks inside the view of the fragment AppStart.screen returns, so ids shared by several
     * screens hit that fragment's view. The 100 ms idle gives the click's work time to run before
     * the caller awaits the next screen.
     */
    private static void clickInScreen(Activity activity, int id) {
        AppStart.screen(activity).getView().findViewById(id).performClick();
        AppStart.idleFor(java.time.Duration.ofMillis(100));
    }
}
