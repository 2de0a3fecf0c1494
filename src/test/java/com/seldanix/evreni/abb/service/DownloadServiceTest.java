/*
 * Drives downloads end to end under Robolectric: the app is launched, a stream's details are
 * opened, a download button is tapped, and deliver() hands the service intents the app sent to a
 * single DownloadService. Results are read from the download folders, posted notifications, the
 * library badge and the in-app notices recorded by launch(). StandInServer answers the network
 * calls, and MediaStoreStandIn is registered as the media provider; holding its lock holds back
 * the scan that ends each download. The static service, store and notices are shared with other
 * download tests through the public helpers and are reset in setUp and tearDown. Tests keep the
 * order launch, openDiscover, downloadFromDetails, deliver, then wait for a notification.
 */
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
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.RxDownloadEvent;
import com.seldanix.evreni.abb.backend.downloader.RxDownloader;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.fragments.DiscoverFragment;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.seldanix.evreni.abb.ui.fragments.VideoDetailsFragment;
import com.seldanix.evreni.abb.ui.fragments.VideoOptionListDialogFragment;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.MediaStoreStandIn;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadServiceTest {

    /**
     * Both storage permissions, granted, denied and reported together in the permission test.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The one controller that deliver() builds on the first intent and then reuses; it is null
     * until then, cleared in setUp and destroyed in tearDown, so each test gets a fresh service.
     */
    private static ServiceController<DownloadService> service;
    /** The MediaStore stand-in: its media scan, which ends each download, waits while a test holds it. */
    public static MediaStoreStandIn store;
    /** Every in-app notice MusicActivity has shown. */
    public static final List<String> notices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Registered under the "media" authority that MediaStore uses, so the app's media queries
        // and scans reach this provider.
        store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Constants holds the download folders for the whole sandbox, as for a process; this test's
        // public storage (indexed by the MediaStore stand-in) is put where they are, and emptied.
        // A new process starts with an empty queue.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(Constants.DEFAULT_AUDIO_DIR).getParentFile().toPath());
        // RxDownloader's queue is static, so items left from an earlier test would otherwise run
        // in this one.
        RxDownloader.getQueue().clear();
        service = null;
        // Deletes earlier downloads so the checks on file existence and length see only this
        // test's files; listFiles returns null for a folder that does not exist, which the loop
        // condition allows.
        for (String dir : new String[]{Constants.DEFAULT_AUDIO_DIR, Constants.DEFAULT_VIDEO_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    @After
    public void tearDown() {
        // Guarded because a test that never delivers leaves service null.
        if (service != null) service.destroy();
    }

    @Test
    public void audioIsDownloadedThroughTheApiAndTheConvertServiceTaggedAndCounted() throws Exception {
        Activity music = launch(true);
        openDiscover(music);
        // Both items are queued before deliver(), so the service receives both intents in one
        // pass.
        downloadFromDetails(music, "Rain Dance", R.id.btnDownloadAudio);   // api only
        downloadFromDetails(music, "Night Train", R.id.btnDownloadAudio);  // convert only
        deliver();
        // Night Train is the second item queued; items run one at a time in order, so by its
        // completion Rain Dance has finished too.
        Notification done = awaitNotification("Completed - Night Train");

        // Each row holds the file name (the title with spaces turned into underscores, e.g. "Rain
        // Dance" becomes Rain_Dance.mp3), the expected album tag, which is the stream's id, and
        // the expected artist tag.
        for (String[] song : new String[][]{{"Rain_Dance", "s008", "Amber Fields"}, {"Night_Train", "s005", "Copper Lane"}}) {
            Tag tag = AudioFileIO.read(new File(Constants.DEFAULT_AUDIO_DIR, song[0] + ".mp3")).getTag();
            assertEquals(song[1], tag.getFirst(FieldKey.ALBUM));
            assertEquals(song[2], tag.getFirst(FieldKey.ARTIST));
            // Each file must also carry JPEG artwork.
            assertEquals("image/jpeg", tag.getFirstArtwork().getMimeType());
        }
        assertNotNull(notification("Completed - Rain Dance"));
        // The badge reads 2 only once both audio completions have been counted.
        AppStart.idleUntil(() -> "2".equals(((TextView) music.findViewById(R.id.txtCounter)).getText().toString()));

        // The completion notification opens the downloaded songs, which list both.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("ACTIVITY_OPEN_AUDIO", open.getStringExtra("ACTIVITY_OPEN"));
        // The saved intent is started, awaitStarted returns the activity it goes on to start, and
        // that activity is started in turn to reach the screen the notification opens.
        Activity library = AppStart.start(AppStart.awaitStarted(AppStart.start(open)));
        MusicListFragment list = AppStart.awaitScreen(library, MusicListFragment.class);
        // The files carry no title tag, so the media store titles them by file name.
        AppStart.idleUntil(() -> AppStart.texts(list.getView()).contains("Night_Train"));
        assertTrue(AppStart.texts(list.getView()).contains("Rain_Dance"));
    }

    @Test
    public void videoFromDetailsIsSavedWithTheExtensionOfItsTypeAndCounted() {
        // The platform's type map knows mp4, as a device's does.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Activity music = launch(true);
        openDiscover(music);
        downloadFromDetails(music, "Light Rain", R.id.btnDownloadVideo);
        deliver();
        Notification done = awaitNotification("Completed - Light Rain");

        // Equal byte lengths show that the whole served clip was written; the .mp4 name relies on
        // the mapping registered above.
        assertEquals(new File("stubs/data/media/clip.mp4").length(), new File(Constants.DEFAULT_VIDEO_DIR, "Light_Rain.mp4").length());
        // A video completion opens the video screen, not the song list.
        assertEquals("ACTIVITY_OPEN_VIDEO", shadowOf(done.contentIntent).getSavedIntent().getStringExtra("ACTIVITY_OPEN"));
        AppStart.idleUntil(() -> "1".equals(((TextView) music.findViewById(R.id.txtCounter)).getText().toString()));
    }

    @Test
    public void aFileTheServerAnswersWithAnErrorFailsAndIsNotSaved() {
        Activity music = launch(true);
        // Evening Tide's video file is missing at the server, which answers 404 for it.
        AppStart.row(music.findViewById(R.id.recyclerView), "Evening Tide").findViewById(R.id.imgAction).performClick();
        View details = AppStart.awaitScreen(music, VideoDetailsFragment.class).getView();
        details.findViewById(R.id.btnDownload).performClick();
        details.findViewById(R.id.btnDownloadVideo).performClick();
        DownloadService downloads = deliver();
        AppStart.idleUntil(() -> notices.contains("Evening Tide could not be downloaded"));
        // After the failure the service has left the foreground.
        assertTrue(shadowOf(downloads).isForegroundStopped());
        assertNull(notification("Completed - Evening Tide"));
        // No partial file remains under the video name.
        assertFalse(new File(Constants.DEFAULT_VIDEO_DIR, "Evening_Tide.mp4").exists());
    }

    @Test
    public void theVideoSourcePickedFromTheOptionsIsTheOneDownloaded() throws Exception {
        Activity music = launch(true);
        // The sheet is shown directly for stream s007, without going through the details screen.
        VideoOptionListDialogFragment sheet = VideoOptionListDialogFragment.newInstance(new StreamData("s007", "Light Rain", "Amber Fields", null, null));
        sheet.show(((FragmentActivity) music).getSupportFragmentManager(), null);
        // The dialog and its option list both appear asynchronously, so each is awaited; exactly
        // one option is expected.
        AppStart.idleUntil(() -> sheet.getDialog() != null);
        RecyclerView options = sheet.getDialog().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> options.getAdapter().getItemCount() == 1);
        AppStart.row(options, "Light Rain").performClick();
        // peekNextStartedService reads the intent without removing it, so deliver() below still
        // hands the same intent to the service.
        DownloadItem item = (DownloadItem) shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getSerializableExtra(DownloadService.ITEM);
        // The chosen option's source is the server's https address of clip.mp4, which is what gets
        // downloaded.
        assertEquals(StandInServer.start().httpsUrl("media/clip.mp4"), item.getLoadedDataSourceUrl());
        deliver();
        awaitNotification("Completed - Light Rain");
    }

    @Test
    public void theDownloadBarShowsTheRunningItemThenItsCompletion() {
        Activity music = launch(true);
        openDiscover(music);
        downloadFromDetails(music, "Rain Dance", R.id.btnDownloadAudio);
        TextView title = music.findViewById(R.id.txtDownloadTitle);
        TextView progress = music.findViewById(R.id.txtDownloadProgress);
        // While the media scan is held up, the item is still running.
        synchronized (store) {
            deliver();
            AppStart.idleUntil(() -> "Rain Dance".equals(title.getText().toString()));
            assertTrue(progress.getText().toString().matches("%\\d+|Preparing|Downloading"));
        }
        // Leaving the block lets the scan finish; the progress text then turns to "Completed"
        // while the title stays the same.
        AppStart.idleUntil(() -> "Completed".equals(progress.getText().toString()));
        assertEquals("Rain Dance", title.getText().toString());
    }

    @Test
    public void theQueueRunsOneAtATimeInOrderAndTheNotificationCancelsTheRunningItem() throws Exception {
        Activity music = launch(true);
        openDiscover(music);
        for (String title : new String[]{"Rain Dance", "Night Train", "Light Rain"}) {
            downloadFromDetails(music, title, R.id.btnDownloadAudio);
        }
        // All three intents arrive in one pass, but only the first item runs.
        DownloadService downloads = deliver();
        Notification running = shadowOf(downloads).getLastForegroundNotification();
        // The running notification's title is a status followed by the item's name, so only its
        // ending is checked, and its first action is Cancel.
        assertTrue(title(running).endsWith(" Rain Dance"));
        assertEquals("Cancel", running.actions[0].title.toString());

        // The service publishes each event before it updates the ongoing notification, so at each
        // event this records what the one before it showed. Updates come at most once a second, so
        // Night Train may show any percentage.
        List<String> shown = new ArrayList<>();
        // Recorded titles look like "Downloading %37 Night Train" or "Completed Night Train" and
        // are searched with first() below.
        RxDownloadEvent.Listener recorder = event -> shown.add(title(shadowOf(downloads).getLastForegroundNotification()));
        RxDownloader.listen(recorder);
        // Fires the Cancel action; deliver() then passes on any service starts that this caused.
        running.actions[0].actionIntent.send();
        deliver();
        assertNotNull(notification("Download canceled - Rain Dance"));
        awaitNotification("Completed - Light Rain");
        RxDownloader.unlisten(recorder);

        // Night Train shows its progress and completes before Light Rain starts.
        int progress = first(shown, "Downloading %\\d+ Night Train");
        int completed = first(shown, "Completed Night Train");
        // first() returns -1 for a title it cannot find, so 0 <= progress requires a progress
        // entry, and the chain requires progress before completion before any Light Rain entry.
        // For example, indexes 1, 4 and 5 pass; on failure the whole list is printed.
        assertTrue(shown.toString(), 0 <= progress && progress < completed && completed < first(shown, ".* Light Rain"));
        assertNotNull(notification("Completed - Night Train"));
        // Rain Dance was canceled while running, so it has no completion.
        assertNull(notification("Completed - Rain Dance"));
    }

    @Test
    public void withoutStoragePermissionTheItemWaitsIsEnqueuedWhenGrantedAndDroppedWhenDenied() {
        Activity music = launch(false);
        openDiscover(music);
        downloadFromDetails(music, "Rain Dance", R.id.btnDownloadAudio);
        // The storage request uses code 1, and no service has been started yet because the item
        // waits for the answer.
        assertEquals(1, shadowOf(music).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is delivered by hand because Robolectric shows no permission dialog; it lets
        // the waiting item go ahead and shows the "Permission granted" notice checked at the end.
        music.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With the permission in place, Night Train is queued without asking.
        downloadFromDetails(music, "Night Train", R.id.btnDownloadAudio);
        // Taken away again: the next download asks, the dialog is still open while the service
        // starts the first item and queues the second; then the user denies.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        downloadFromDetails(music, "Light Rain", R.id.btnDownloadAudio);
        // Starts the first item and queues the second while the request made for Light Rain is
        // still open.
        DownloadService downloads = deliver();
        music.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The denial starts no further service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // The running item is stopped and the waiting one dropped with it: nothing completes.
        AppStart.idleUntil(() -> shadowOf(downloads).isForegroundStopped());
        // Idles a further second so that any completion still coming would have time to appear.
        AppStart.idleFor(java.time.Duration.ofSeconds(1));
        assertNull(notification("Completed - Rain Dance"));
        assertFalse(new File(Constants.DEFAULT_AUDIO_DIR, "Night_Train.mp3").exists());
        assertFalse(new File(Constants.DEFAULT_AUDIO_DIR, "Light_Rain.mp3").exists());
        AppStart.idleUntil(() -> notices.contains("Download canceled: storage permission was not granted"));
        assertTrue(notices.contains("Permission granted"));
    }

    // ---- helpers, shared with the other download tests ----

    /**
     * Launches the app as AppStart does, with or without the storage permission, and records the
     * in-app notices it shows.
     */
    public static Activity launch(boolean storageGranted) {
        // Granted before launch so the app finds the permission from the start.
        if (storageGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity music = AppStart.launch();
        // notices is static, so entries from an earlier launch or test are dropped here.
        notices.clear();
        ((TextView) music.findViewById(R.id.txtNotification)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every text set on the notice view is appended, in the order it was shown.
            public void afterTextChanged(Editable s) {
                notices.add(s.toString());
            }
        });
        return music;
    }

    public static void openDiscover(Activity music) {
        music.findViewById(R.id.Tab1).performClick();
        // A short idle lets the fragment transaction run before the screen is awaited.
        AppStart.idleFor(java.time.Duration.ofMillis(100));
        AppStart.awaitScreen(music, DiscoverFragment.class);
    }

    /**
     * On the Discover screen: opens a stream's details and taps the given download button.
     */
    public static void downloadFromDetails(Activity music, String title, int button) {
        DiscoverFragment discover = AppStart.awaitScreen(music, DiscoverFragment.class);
        // The row is found by its visible title, and its action icon opens the details screen.
        AppStart.row(discover.getView().findViewById(R.id.recyclerView), title).findViewById(R.id.imgAction).performClick();
        VideoDetailsFragment details = AppStart.awaitScreen(music, VideoDetailsFragment.class);
        details.getView().findViewById(R.id.btnDownload).performClick();
        // The download button is tapped first, then the chosen audio or video button.
        details.getView().findViewById(button).performClick();
        // The 100 ms idle lets the resulting permission request or service start be posted.
        AppStart.idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Hands the service intents the app has sent to the one DownloadService, as the system does.
     */
    public static DownloadService deliver() {
        Intent intent;
        // getNextStartedService removes each intent as it reads it, so the loop drains every
        // pending start, including any sent while earlier intents are being handled.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Through the system the item arrives as a copy.
            Parcel parcel = Parcel.obtain();
            // Writing the intent to a Parcel and reading it back gives a new Intent whose
            // serializable extras are fresh objects, so the service does not share the test's
            // item.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Only the first intent builds and creates the service; later intents go to the same
            // instance.
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            // On the main thread, one after the other, without running the looper in between.
            service.get().onStartCommand(intent, 0, 1);
        }
        // Null when no intent has been delivered in this test.
        return service == null ? null : service.get();
    }

    public static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans every posted notification and returns the first whose title extra matches exactly,
        // or null when none does.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(title(n))) return n;
        }
        return null;
    }

    public static String title(Notification notification) {
        // Accepts null so that the result of notification(...) can be passed straight in.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Returns the index of the first title that matches the whole regex, or -1; String.matches
     * needs the entire string to match, so ".* Light Rain" is used to catch any status.
     */
    private static int first(List<String> titles, String regex) {
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).matches(regex)) return i;
        }
        return -1;
    }

    public static Notification awaitNotification(String title) {
        // Waits with the looper running, then looks the notification up again because the lambda's
        // result is not kept.
        AppStart.idleUntil(() -> notification(title) != null);
        return notification(title);
    }
}
