package com.seldanix.evreni.abb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.ui.fragments.DiscoverFragment;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.seldanix.evreni.abb.ui.fragments.VideoDetailsFragment;
import com.seldanix.evreni.abb.utils.Constants;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.MediaStoreStandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadServiceTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static ServiceController<DownloadService> service;
    /** Every in-app notice MusicActivity has shown. */
    public static final List<String> notices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // A new process starts with an empty queue.
        RxDownloader.getQueue().clear();
        service = null;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void audioIsDownloadedThroughTheApiAndTheConvertServiceTaggedAndCounted() throws Exception {
        Activity music = launch(true);
        openDiscover(music);
        downloadFromDetails(music, "Rain Dance", R.id.btnDownloadAudio);   // api only
        downloadFromDetails(music, "Night Train", R.id.btnDownloadAudio);  // convert only
        deliver();
        Notification done = awaitNotification("Completed - Night Train");

        for (String[] song : new String[][]{{"Rain_Dance", "s008", "Amber Fields"}, {"Night_Train", "s005", "Copper Lane"}}) {
            Tag tag = AudioFileIO.read(new File(Constants.DEFAULT_AUDIO_DIR, song[0] + ".mp3")).getTag();
            assertEquals(song[1], tag.getFirst(FieldKey.ALBUM));
            assertEquals(song[2], tag.getFirst(FieldKey.ARTIST));
            assertNotNull(tag.getFirstArtwork());
        }
        assertNotNull(notification("Completed - Rain Dance"));
        AppStart.idleUntil(() -> "2".equals(((TextView) music.findViewById(R.id.txtCounter)).getText().toString()));

        // The completion notification opens the downloaded songs, which list both.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("ACTIVITY_OPEN_AUDIO", open.getStringExtra("ACTIVITY_OPEN"));
        Activity library = AppStart.start(AppStart.awaitStarted(AppStart.start(open)));
        MusicListFragment list = AppStart.awaitScreen(library, MusicListFragment.class);
        // The files carry no title tag, so the media store titles them by file name.
        AppStart.idleUntil(() -> AppStart.texts(list.getView()).contains("Night_Train"));
        assertTrue(AppStart.texts(list.getView()).contains("Rain_Dance"));
    }

    // ---- helpers, shared with the other download tests ----

    /**
     * Launches the app as AppStart does, with or without the storage permission, and records the
     * in-app notices it shows.
     */
    public static Activity launch(boolean storageGranted) {
        if (storageGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity music = AppStart.launch();
        notices.clear();
        ((TextView) music.findViewById(R.id.txtNotification)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                notices.add(s.toString());
            }
        });
        return music;
    }

    public static void openDiscover(Activity music) {
        music.findViewById(R.id.Tab1).performClick();
        AppStart.idleFor(java.time.Duration.ofMillis(100));
        AppStart.awaitScreen(music, DiscoverFragment.class);
    }

    /**
     * On the Discover screen: opens a stream's details and taps the given download button.
     */
    public static void downloadFromDetails(Activity music, String title, int button) {
        DiscoverFragment discover = AppStart.awaitScreen(music, DiscoverFragment.class);
        AppStart.row(discover.getView().findViewById(R.id.recyclerView), title).findViewById(R.id.imgAction).performClick();
        VideoDetailsFragment details = AppStart.awaitScreen(music, VideoDetailsFragment.class);
        details.getView().findViewById(R.id.btnDownload).performClick();
        details.getView().findViewById(button).performClick();
        AppStart.idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Hands the service intents the app has sent to the one DownloadService, as the system does.
     */
    public static DownloadService deliver() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        return service == null ? null : service.get();
    }

    public static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    public static Notification awaitNotification(String title) {
        AppStart.idleUntil(() -> notification(title) != null);
        return notification(title);
    }
}
