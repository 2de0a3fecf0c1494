/*
 * Follows the paths a user takes from launch to each player and checks them by their effects: the
 * title in the player service's foreground notification, bytes written to an audio track, windows
 * added for the popup and activities started for the full-screen player. Robolectric records
 * service and activity starts but does not run them, so after each click the test takes the next
 * recorded intent, checks its target class and creates the service or activity itself. setUp
 * installs the codecs and the sound counter, starts StandInServer and the MediaStore provider, and
 * launches to MusicActivity before each test.
 */
package com.seldanix.evreni.abb.backend.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.PM;
import com.seldanix.evreni.abb.PlaybackEvents;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.downloader.items.DownloadItem;
import com.seldanix.evreni.abb.service.DownloadService;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.fragments.DiscoverFragment;
import com.seldanix.evreni.abb.ui.fragments.HomeFragment;
import com.seldanix.evreni.abb.ui.fragments.LibraryFragment;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.seldanix.evreni.abb.ui.fragments.VideoDetailsFragment;
import com.seldanix.evreni.abb.ui.fragments.VideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.MediaCodecs;
import stubs.MediaStoreStandIn;
import stubs.StandInServer;

/**
 * The players as a user reaches them from the start, against the stand-in server: "playing" means
 * that sound reaches the audio output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersFromStartTest {

    /**
     * Counts bytes written to any audio track since the last reset; a value above zero is what the
     * tests take as sound reaching the output.
     */
    private final AtomicInteger soundBytes = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicActivity music;

    @Before
    public void setUp() throws Exception {
        MediaCodecs.install();
        // The listener is registered before anything plays, so no written audio is missed.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> soundBytes.addAndGet(data.length));
        StandInServer.start();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        music = (MusicActivity) AppStart.launch();
    }

    @Test
    public void tappedStreamsPlayInTheBackgroundAndPlayAllQueuesAListInOrder() throws Exception {
        // Titles of metadata updates, in the order the player announces them.
        List<String> started = new ArrayList<>();
        PM.register(event -> {
            if (event instanceof PlaybackEvents.MetaDataUpdateEvent)
                started.add(((PlaybackEvents.MetaDataUpdateEvent) event).getStreamData().title);
        });
        HomeFragment home = AppStart.awaitScreen(music, HomeFragment.class);
        AppStart.row(home.getView().findViewById(R.id.recyclerView), "Morning Light").performClick();
        // The row click only records a start request; the service is created here from that
        // intent, with start ID 1.
        ServiceController<BackgroundPlayerService> service =
                Robolectric.buildService(BackgroundPlayerService.class, nextService(BackgroundPlayerService.class)).create().startCommand(0, 1);
        assertEquals("Morning Light", playing(service));
        AppStart.idleUntil(() -> soundBytes.get() > 0);

        // Another stream is appended and selected.
        music.findViewById(R.id.Tab1).performClick();
        RecyclerView discover = AppStart.awaitScreen(music, DiscoverFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> discover.getAdapter().getItemCount() > 0);
        AppStart.row(discover, "Light Rain").performClick();
        // Later clicks deliver their intents to the same service instance with rising start IDs,
        // as the system does for a running service.
        service.withIntent(nextService(BackgroundPlayerService.class)).startCommand(0, 2);
        AppStart.idleUntil(() -> "Light Rain".equals(playing(service)));

        // Play all of a feed playlist: its songs play one after the other.
        music.findViewById(R.id.Tab2).performClick();
        home = AppStart.awaitScreen(music, HomeFragment.class);
        // The feed's playlist row is itself a RecyclerView, so row is used twice: once to find
        // that nested list and once to find the playlist item inside it.
        RecyclerView playlists = (RecyclerView) AppStart.row(home.getView().findViewById(R.id.recyclerView), "Morning Mix");
        AppStart.row(playlists, "Morning Mix").performClick();
        MusicListFragment mix = AppStart.awaitScreen(music, MusicListFragment.class);
        AppStart.idleUntil(() -> ((RecyclerView) mix.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        // Earlier titles are dropped so that only the three songs queued by play-all are compared,
        // in the order they started.
        started.clear();
        mix.getView().findViewById(R.id.btnAction).performClick();
        service.withIntent(nextService(BackgroundPlayerService.class)).startCommand(0, 3);
        AppStart.idleUntil(() -> started.size() == 3);
        assertEquals(List.of("Morning Light", "Morning Run", "Paper Boats"), started);

        // A song of the library plays from its file.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Harbor Song.mp3");
        song.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/media/s002.mp3").toPath(), song.toPath());
        // Read access is granted before the Library tab opens, so the song list can include the
        // copied file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        music.findViewById(R.id.Tab3).performClick();
        AppStart.awaitScreen(music, LibraryFragment.class).getView().findViewById(R.id.btnAllMusics).performClick();
        RecyclerView all = AppStart.awaitScreen(music, MusicListFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> all.getAdapter().getItemCount() == 1);
        AppStart.row(all, "Harbor Song").performClick();
        // The counter is reset so that the final wait needs sound written after this song's start
        // request.
        soundBytes.set(0);
        service.withIntent(nextService(BackgroundPlayerService.class)).startCommand(0, 4);
        AppStart.idleUntil(() -> "Harbor Song".equals(playing(service)) && soundBytes.get() > 0);
    }

    @Test
    public void thePlayingRowIsHighlighted() {
        RecyclerView feed = AppStart.awaitScreen(music, HomeFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.row((RecyclerView) AppStart.row(feed, "Morning Mix"), "Morning Mix").performClick();
        RecyclerView list = AppStart.awaitScreen(music, MusicListFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        AppStart.row(list, "Paper Boats").performClick();
        ServiceController<BackgroundPlayerService> service =
                Robolectric.buildService(BackgroundPlayerService.class, nextService(BackgroundPlayerService.class)).create().startCommand(0, 1);

        // The accent colour marks the playing row and white the others; after the service is
        // destroyed the highlight goes back to white.
        int accent = music.getColor(R.color.colorAccent);
        AppStart.idleUntil(() -> titleColor(list, "Paper Boats") == accent);
        assertEquals(Color.WHITE, titleColor(list, "Morning Light"));
        service.destroy();
        AppStart.idleUntil(() -> titleColor(list, "Paper Boats") == Color.WHITE);
    }

    @Test
    public void videoDetailsPlayAndDownloadTheStream() throws Exception {
        // Both storage permissions are granted before any download button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View details = details();
        assertTrue(AppStart.texts(details).containsAll(List.of("Morning Light", "Blue Harbor")));
        // The stream's art is the stand-in's red picture.
        AppStart.idleUntil(() -> Color.red(centre(details.findViewById(R.id.imgThumbnail))) > 150);

        details.findViewById(R.id.btnDownload).performClick();
        details.findViewById(R.id.btnDownloadAudio).performClick();
        Intent audio = nextService(DownloadService.class);
        // The download service receives its item as a serializable extra named ITEM, holding the
        // stream's title and, for the second choice, the VIDEO source type.
        assertEquals("Morning Light", ((DownloadItem) audio.getSerializableExtra("ITEM")).getTitle());
        // The details screen is opened again before the second download choice is made.
        View again = details();
        again.findViewById(R.id.btnDownload).performClick();
        again.findViewById(R.id.btnDownloadVideo).performClick();
        assertEquals(DownloadItem.SourceType.VIDEO,
                ((DownloadItem) nextService(DownloadService.class).getSerializableExtra("ITEM")).getSourceType());

        play(R.id.btnPlayOnBackground);
        ServiceController<BackgroundPlayerService> background =
                Robolectric.buildService(BackgroundPlayerService.class, nextService(BackgroundPlayerService.class)).create().startCommand(0, 1);
        assertEquals("Morning Light", playing(background));
        background.destroy();

        // The popup needs the overlay permission.
        play(R.id.btnPlayOnPopup);
        // Without the overlay permission the popup button starts no service and shows a toast
        // instead; once the shadow settings allow overlays, the same path starts
        // PopupVideoPlayerService.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("display over other apps"));
        ShadowSettings.setCanDrawOverlays(true);
        play(R.id.btnPlayOnPopup);
        soundBytes.set(0);
        ServiceController<PopupVideoPlayerService> popup =
                Robolectric.buildService(PopupVideoPlayerService.class, nextService(PopupVideoPlayerService.class)).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The popup shows as a window added through the window manager, found by its surface view.
        assertTrue(windows.getViews().stream().anyMatch(window -> window.findViewById(R.id.playersPopupSurface) != null));
        AppStart.idleUntil(() -> soundBytes.get() > 0);
        popup.destroy();

        play(R.id.btnPlayOnFullScreen);
        soundBytes.set(0);
        // The full-screen player is an activity, taken from MusicActivity's next started intent
        // and built the same way as the launch screens.
        Activity player = AppStart.start(AppStart.awaitStarted(music));
        assertTrue(player instanceof MainVideoPlayerActivity);
        AppStart.idleUntil(() -> soundBytes.get() > 0);
    }

    @Test
    public void aStoredVideoPlaysFullScreenFromTheVideosScreen() throws Exception {
        // The video file is placed in the public Movies directory before the Library tab opens,
        // and read access is granted so the Videos screen can list it.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Holiday.mp4");
        video.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/media/clip.mp4").toPath(), video.toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppStart.awaitScreen(music, HomeFragment.class);
        music.findViewById(R.id.Tab3).performClick();
        AppStart.awaitScreen(music, LibraryFragment.class).getView().findViewById(R.id.btnVideos).performClick();
        RecyclerView videos = AppStart.awaitScreen(music, VideosFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.row(videos, "Holiday").performClick();
        Activity player = AppStart.start(AppStart.awaitStarted(music));
        assertTrue(player instanceof MainVideoPlayerActivity);
        AppStart.idleUntil(() -> soundBytes.get() > 0);
    }

    /**
     * Opens the details of the home feed's "Morning Light" through its action icon.
     */
    private View details() {
        RecyclerView feed = AppStart.awaitScreen(music, HomeFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.row(feed, "Morning Light").findViewById(R.id.imgAction).performClick();
        return AppStart.awaitScreen(music, VideoDetailsFragment.class).getView();
    }

    /**
     * Each play goes through a freshly opened details screen, pressing Play and then the chosen
     * player button.
     */
    private void play(int button) {
        View details = details();
        details.findViewById(R.id.btnPlay).performClick();
        details.findViewById(button).performClick();
    }

    private Intent nextService(Class<?> type) {
        // getNextStartedService removes the intent it returns, so consecutive calls walk through
        // the starts in order; a start of another class fails the assertion.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String playing(ServiceController<?> service) {
        // The title comes from the service's last foreground notification, under the standard
        // title extra.
        return shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title");
    }

    private static int titleColor(RecyclerView list, String title) {
        // The row is found again on each call because rows are recycled as the list changes.
        return ((TextView) AppStart.row(list, title).findViewById(R.id.txtTitle)).getCurrentTextColor();
    }

    private static int centre(ImageView view) {
        // The view must be laid out with a non-zero size; for a 200 by 100 view, the pixel read is
        // at (100, 50).
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
