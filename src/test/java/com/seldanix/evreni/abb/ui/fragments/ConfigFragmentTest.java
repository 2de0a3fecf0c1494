package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

    @Test
    public void aFolderChosenInTheSettingsBecomesTheVideoDownloadFolder() throws Exception {
        File folder = new File(Constants.DEFAULT_VIDEO_DIR, "Clips");
        assertTrue(folder.mkdirs());
        StandInServer.start();
        Activity music = AppStart.launch();
        AppStart.awaitScreen(music, HomeFragment.class);

        // The settings button on the home banner, then the video folder row.
        clickInScreen(music, R.id.btnConfig);
        AppStart.awaitScreen(music, ConfigFragment.class);
        clickInScreen(music, R.id.layoutVideoDir);
        AppStart.awaitScreen(music, FoldersFragment.class);

        // The browser starts in the current folder; open its "Clips" folder and select it.
        AppStart.row(AppStart.screen(music).getView().findViewById(R.id.recyclerView), "Clips").performClick();
        AppStart.idleFor(java.time.Duration.ofMillis(100));
        clickInScreen(music, R.id.btnAction);
        AppStart.awaitScreen(music, ConfigFragment.class);

        assertEquals(folder.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(music)
                .getString("PREFS_DOWNLOAD_VIDEO_DIR", null));
        assertEquals(folder.getAbsolutePath(), ((TextView) AppStart.screen(music).getView().findViewById(R.id.txtVideoDir)).getText().toString());
    }

    private static void clickInScreen(Activity activity, int id) {
        AppStart.screen(activity).getView().findViewById(id).performClick();
        AppStart.idleFor(java.time.Duration.ofMillis(100));
    }
}
