/*
 * Exercises the Library tab end to end over real audio and video files written into Robolectric's
 * external storage. setUp registers MediaStoreStandIn as the media provider and grants permission
 * to read storage. Each test writes its files first, opens the library through openLibrary, which
 * also sets the activity field, and then moves from screen to screen by tapping ids in whichever
 * fragment is current. Row contents are read by scrolling every position into view, and playback
 * checks take the PlayQueue from SerializedCache under the key carried by the started intent.
 * After each test the database tables are cleared, so play counts do not carry over.
 */
package com.seldanix.evreni.abb.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.TestActivity;
import com.seldanix.evreni.abb.backend.database.DatabaseClient;
import com.seldanix.evreni.abb.backend.loaders.PlaylistLoader;
import com.seldanix.evreni.abb.backend.loaders.PlaylistSongLoader;
import com.seldanix.evreni.abb.backend.loaders.SongLoader;
import com.seldanix.evreni.abb.backend.loaders.SongUtils;
import com.seldanix.evreni.abb.backend.loaders.VideoLoader;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.backend.player.BackgroundPlayerService;
import com.seldanix.evreni.abb.backend.player.MainVideoPlayerActivity;
import com.seldanix.evreni.abb.backend.player.playqueue.PlayQueue;
import com.seldanix.evreni.abb.utils.SerializedCache;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import stubs.MediaStoreStandIn;
import stubs.StandInServer;
import tagger.TagEditActivity;

/**
 * The local library from the Library tab, over real files under external storage that the
 * MediaStore stand-in indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the public Music and Movies folders under this test's external storage, where most
     * files are written.
     */
    private final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    private final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    /**
     * Set by openLibrary; every helper that reads the current screen needs it, so openLibrary must
     * run first.
     */
    private Activity activity;

    @Test
    public void libraryEntriesOpenTheirScreensAndDownloadsResetTheirBadges() throws Exception {
        // Badge counts are seeded in preferences before the library opens, and 120 is expected to
        // show as 99.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREFS_AUDIO_COUNT", 3).putInt("PREFS_VIDEO_COUNT", 120).apply();
        LibraryFragment library = openLibrary();
        assertTrue(AppStart.texts(library.getView()).contains("3"));
        assertTrue(AppStart.texts(library.getView()).contains("99"));

        // The three arrays line up by index: the button, the screen class it opens and the title
        // that screen shows in txtInfo.
        int[] entries = {R.id.btnAllMusics, R.id.btnLastPlayed, R.id.btnMostPlayed, R.id.btnPlaylists, R.id.btnFolders};
        List<Class<? extends Fragment>> screens = List.of(MusicListFragment.class, MusicListFragment.class, MusicListFragment.class, PlaylistsFragment.class, FoldersFragment.class);
        String[] titles = {"All music", "Last played", "Most played", "My playlists", "Folders"};
        for (int i = 0; i < entries.length; i++) {
            Fragment screen = tap(entries[i], screens.get(i));
            assertEquals(titles[i], text(screen, R.id.txtInfo));
            // Back after each entry returns to the library screen, which the next tap needs
            // because tap acts on the current screen.
            activity.onBackPressed();
            library = AppStart.awaitScreen(activity, LibraryFragment.class);
        }

        // Opening Downloaded music should clear the audio badge, and My videos the video badge,
        // with its stored count reset to 0.
        assertEquals("Downloaded music", text(tap(R.id.btnLatestMusics, MusicListFragment.class), R.id.txtInfo));
        activity.onBackPressed();
        library = AppStart.awaitScreen(activity, LibraryFragment.class);
        assertFalse(AppStart.texts(library.getView()).contains("3"));
        assertEquals("My videos", text(tap(R.id.btnVideos, VideosFragment.class), R.id.txtInfo));
        activity.onBackPressed();
        library = AppStart.awaitScreen(activity, LibraryFragment.class);
        assertFalse(AppStart.texts(library.getView()).contains("99"));
        // The default of -1 tells a missing key apart from a stored zero.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREFS_VIDEO_COUNT", -1));
    }

    @Test
    public void songsAndDownloadedSongsAreListedAndTheSearchBarFilters() throws Exception {
        // The default download folder is fixed when Constants loads, in an earlier test's storage;
        // the setting names this test's Music folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFS_DOWNLOAD_AUDIO_DIR", music.getPath()).apply();
        // This song lies outside the download folder, so it appears in All music but not among the
        // downloaded songs.
        song(new File(Environment.getExternalStorageDirectory(), "Other"), "s001.mp3", "Morning Tide", "Harbour Lights");
        song(music, "s002.mp3", "Paper Boats", "Kite Avenue");
        // index runs between the writes, so s002 is dated at least a second before s003, which
        // sets the newest-first order checked in the downloaded list.
        index();
        song(music, "s003.mp3", "Night Train", "Copper Lane");
        openLibrary();

        // Each row gives its title and then its artist in texts, so three rows give six strings.
        RecyclerView all = list(tap(R.id.btnAllMusics, MusicListFragment.class), 3);
        assertTrue(texts(all).containsAll(List.of("Morning Tide", "Harbour Lights", "Paper Boats", "Kite Avenue", "Night Train", "Copper Lane")));
        // The query is lower case and matches the artist Kite Avenue, so the filter must ignore
        // case and cover artists as well as titles.
        search("kite");
        AppStart.idleUntil(() -> all.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Paper Boats", "Kite Avenue"), texts(all));

        activity.onBackPressed();
        AppStart.awaitScreen(activity, LibraryFragment.class);
        RecyclerView downloaded = list(tap(R.id.btnLatestMusics, MusicListFragment.class), 2);
        // Only the two songs under Music count: Night Train, written after index, comes before
        // Paper Boats.
        assertEquals(List.of("Night Train", "Copper Lane", "Paper Boats", "Kite Avenue"), texts(downloaded));
        assertEquals("2 songs", text(AppStart.screen(activity), R.id.txtSubInfo));
    }

    @Test
    public void theSongMenuRenamesDeletesPlaysAddsToAndRemovesFromPlaylistsAndOpensTheTagEditor() throws Exception {
        File tide = song(music, "s001.mp3", "Morning Tide", "Harbour Lights");
        File boats = song(music, "s002.mp3", "Paper Boats", "Kite Avenue");
        // The playlist is created directly, before the UI opens, so the add-to dialog has one to
        // offer.
        PlaylistLoader.createPlaylist(app, "Evening");
        openLibrary();
        RecyclerView all = list(tap(R.id.btnAllMusics, MusicListFragment.class), 2);

        // Rename runs first, and the later steps find the row by its new title.
        menu(AppStart.row(all, "Morning Tide"), R.id.item_song_rename);
        input("Tide Live");
        assertTrue(texts(all).contains("Tide Live"));

        menu(AppStart.row(all, "Tide Live"), R.id.item_song_tag_edit);
        // The tag editor gets the file path under filePath; it is unchanged, since the rename
        // changed only the title.
        assertEquals(tide.getPath(), started(TagEditActivity.class).getStringExtra("filePath"));

        menu(AppStart.row(all, "Tide Live"), R.id.item_song_play);
        // Play starts BackgroundPlayerService, and queued reads the title of the item it was
        // given.
        assertEquals("Tide Live", queued(BackgroundPlayerService.class).title);

        menu(AppStart.row(all, "Tide Live"), R.id.item_song_add_to_list);
        // The picker dialog's list uses the id RecyclerView, which differs from the screens'
        // recyclerView.
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        AppStart.row(playlists, "Evening").performClick();

        // A song deleted from a filtered list stays gone once the search bar is closed.
        search("boats");
        AppStart.idleUntil(() -> all.getAdapter().getItemCount() == 1);
        menu(AppStart.row(all, "Paper Boats"), R.id.item_song_remove);
        // The file stays until the confirm dialog is accepted.
        assertTrue(boats.exists());
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnConfirm).performClick();
        AppStart.idleFor(Duration.ofMillis(100));
        assertFalse(boats.exists());
        // btnClear closes the search, after which only Tide Live should remain.
        AppStart.screen(activity).getView().findViewById(R.id.btnClear).performClick();
        AppStart.idleFor(Duration.ofMillis(100));
        assertEquals(List.of("Tide Live", "Harbour Lights"), texts(all));

        // In the playlist's own list the menu removes the song from the playlist.
        activity.onBackPressed();
        AppStart.awaitScreen(activity, LibraryFragment.class);
        RecyclerView evening = list(tap(R.id.btnPlaylists, PlaylistsFragment.class), 1);
        // The count includes the song added through the dialog above.
        assertEquals(List.of("Evening", "1 songs"), texts(evening));
        AppStart.row(evening, "Evening").performClick();
        RecyclerView members = list(AppStart.awaitScreen(activity, MusicListFragment.class), 1);
        menu(AppStart.row(members, "Tide Live"), R.id.item_song_remove_from_list);
        AppStart.idleUntil(() -> members.getAdapter().getItemCount() == 0);
        // The playlist itself survives with no members, and the file remains on disk.
        assertEquals(0, PlaylistSongLoader.getSongsInPlaylist(app, PlaylistLoader.getPlaylists(app).get(0).localID).size());
        assertTrue(tide.exists());
    }

    @Test
    public void playlistsAreCreatedRenamedOpenedWithTheirCountAndDeleted() throws Exception {
        song(music, "s001.mp3", "Morning Tide", "Harbour Lights");
        openLibrary();
        PlaylistsFragment screen = tap(R.id.btnPlaylists, PlaylistsFragment.class);
        RecyclerView playlists = screen.getView().findViewById(R.id.recyclerView);
        // The test reads the first slot of the array AppStart.toldCount returns after the first
        // creation and expects 1.
        int[] told = AppStart.toldCount(playlists);

        screen.getView().findViewById(R.id.btnAction).performClick();
        input("Evening");
        AppStart.idleUntil(() -> playlists.getAdapter().getItemCount() == 1);
        assertEquals(1, told[0]);
        // A second playlist with the same name is refused with a notice, leaving one playlist
        // stored.
        screen.getView().findViewById(R.id.btnAction).performClick();
        input("Evening");
        TextView notice = activity.findViewById(R.id.txtNotification);
        AppStart.idleUntil(() -> notice.isShown() && notice.getText().toString().equals("A playlist with this name already exists"));
        assertEquals(1, PlaylistLoader.getPlaylists(app).size());

        // Playlist rows open their menu from btnOptions instead of the default imgAction, hence
        // the three-argument menu.
        menu(AppStart.row(playlists, "Evening"), R.id.btnOptions, R.id.item_playlist_rename);
        input("Late");
        assertEquals(List.of("Late", "0 songs"), texts(playlists));

        long id = PlaylistLoader.getPlaylists(app).get(0).localID;
        // The song is added through SongUtils rather than the UI, so the screen opened next must
        // read it from storage.
        SongUtils.addToPlaylist(app, new long[]{SongLoader.getAllSongs(app).get(0).localID}, id);
        AppStart.row(playlists, "Late").performClick();
        MusicListFragment songs = AppStart.awaitScreen(activity, MusicListFragment.class);
        assertEquals(List.of("Morning Tide", "Harbour Lights"), texts(list(songs, 1)));
        assertEquals("Late", text(songs, R.id.txtInfo));
        assertEquals("1 songs", text(songs, R.id.txtSubInfo));

        activity.onBackPressed();
        screen = AppStart.awaitScreen(activity, PlaylistsFragment.class);
        // Back brings up the playlists screen again, so its RecyclerView is fetched anew instead
        // of reusing the earlier reference.
        RecyclerView again = list(screen, 1);
        menu(AppStart.row(again, "Late"), R.id.btnOptions, R.id.item_playlist_remove);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnConfirm).performClick();
        AppStart.idleUntil(() -> again.getAdapter().getItemCount() == 0);
        assertEquals(0, PlaylistLoader.getPlaylists(app).size());
    }

    @Test
    public void playlistMembersAreTickedInTheEditorAndReorderedByTheirHandle() throws Exception {
        song(music, "s001.mp3", "Morning Tide", "Harbour Lights");
        song(music, "s002.mp3", "Paper Boats", "Kite Avenue");
        song(music, "s003.mp3", "Night Train", "Copper Lane");
        PlaylistLoader.createPlaylist(app, "Evening");
        openLibrary();
        AppStart.row(list(tap(R.id.btnPlaylists, PlaylistsFragment.class), 1), "Evening").performClick();
        AppStart.awaitScreen(activity, MusicListFragment.class);

        // edit ticks exactly the titles it is given, so the second call unticks Paper Boats and
        // leaves two songs.
        edit("Morning Tide", "Paper Boats", "Night Train");
        RecyclerView songs = list(AppStart.awaitScreen(activity, MusicListFragment.class), 3);
        edit("Morning Tide", "Night Train");
        songs = list(AppStart.awaitScreen(activity, MusicListFragment.class), 2);
        List<String> before = texts(songs);
        // The order after editing is not set by this test, so the contents are compared sorted.
        // The expected move is built from the actual order: positions 0 and 1 hold the first row's
        // title and artist, and 2 and 3 hold the second row's.
        assertEquals(List.of("Copper Lane", "Harbour Lights", "Morning Tide", "Night Train"), before.stream().sorted().collect(Collectors.toList()));
        // Swapping two rows swaps their pairs: with before = [A, a, B, b] the expectation is [B,
        // b, A, a].
        List<String> moved = List.of(before.get(2), before.get(3), before.get(0), before.get(1));

        // Drag the first row by its handle below the second.
        View handle = songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAction);
        int[] at = new int[2], list = new int[2];
        handle.getLocationInWindow(at);
        songs.getLocationInWindow(list);
        // Both locations are in window coordinates, so their difference puts the touch at the
        // handle's centre in the list's own coordinates, which is what dispatchTouchEvent expects.
        float x = at[0] - list[0] + handle.getWidth() / 2f, y = at[1] - list[1] + handle.getHeight() / 2f;
        // The drag covers one row height in five 20 ms steps; with a 48 px row, y grows by 9.6 px
        // per step.
        float row = songs.getChildAt(0).getHeight();
        long down = SystemClock.uptimeMillis();
        // Every event shares the same down time, as the events of one gesture must.
        songs.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            songs.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + row * i / 5, 0));
        songs.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + row, 0));
        AppStart.idleFor(Duration.ofMillis(100));
        assertEquals(moved, texts(songs));

        // The list's back button returns to the playlists; the playlist opens in the new order.
        AppStart.screen(activity).getView().findViewById(R.id.btnBack).performClick();
        AppStart.row(list(AppStart.awaitScreen(activity, PlaylistsFragment.class), 1), "Evening").performClick();
        songs = list(AppStart.awaitScreen(activity, MusicListFragment.class), 2);
        // Reopening the playlist reads its order back, which shows the drag was saved.
        assertEquals(moved, texts(songs));
    }

    @Test
    public void videosAreListedNewestFirstWithTheirLengthPlayAndAreRenamedAndDeleted() throws Exception {
        File walk = video(movies, "Harbour Walk");
        // index separates the two videos' dates, so City Lights is newer and listed first.
        index();
        video(movies, "City Lights");
        openLibrary();
        VideosFragment screen = tap(R.id.btnVideos, VideosFragment.class);
        RecyclerView videos = list(screen, 2);
        // Each row shows the title and the length, and the copied clip shows as 0:01.
        assertEquals(List.of("City Lights", "0:01", "Harbour Walk", "0:01"), texts(videos));
        assertEquals("2 videos", text(screen, R.id.txtSubInfo));

        menu(AppStart.row(videos, "Harbour Walk"), R.id.item_video_rename);
        input("Pier Walk");
        assertTrue(texts(videos).contains("Pier Walk"));
        // The rename also changes the title VideoLoader reports for the same file path.
        assertEquals("Pier Walk", VideoLoader.getAllVideos(app).stream().filter(v -> v.getData().equals(walk.getPath())).findFirst().get().getTitle());

        search("pier");
        AppStart.idleUntil(() -> videos.getAdapter().getItemCount() == 1);
        // Deleting while the list is filtered and then clearing the search checks that the item
        // stays gone from the full list.
        menu(AppStart.row(videos, "Pier Walk"), R.id.item_video_remove);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnConfirm).performClick();
        screen.getView().findViewById(R.id.btnClear).performClick();
        AppStart.idleFor(Duration.ofMillis(100));
        assertFalse(walk.exists());
        assertEquals(List.of("City Lights", "0:01"), texts(videos));
    }

    @Test
    public void foldersBrowseStorageGoUpAndPlayAudioInTheBackgroundAndVideoOnTheMainPlayer() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        song(new File(storage, "Music"), "s001.mp3", "Morning Tide", "Harbour Lights");
        video(new File(storage, "Movies"), "City Lights");
        openLibrary();
        RecyclerView files = tap(R.id.btnFolders, FoldersFragment.class).getView().findViewById(R.id.recyclerView);
        AppStart.idleFor(Duration.ofMillis(100));
        // Storage holds only these two folders here, listed Movies first.
        assertEquals(List.of("Movies", "Music"), texts(files));

        AppStart.row(files, "Music").performClick();
        AppStart.idleFor(Duration.ofMillis(100));
        // song names each file after its title, so the row reads Morning Tide.mp3.
        AppStart.row(files, "Morning Tide.mp3").performClick();
        assertEquals("Morning Tide", queued(BackgroundPlayerService.class).title);

        // Inside a folder, the first row goes up a level and each file row carries a type label,
        // here Audio.
        assertEquals(List.of(".. (up one folder)", "Morning Tide.mp3", "Audio"), texts(files));
        AppStart.row(files, ".. (up one folder)").performClick();
        AppStart.idleFor(Duration.ofMillis(100));
        AppStart.row(files, "Movies").performClick();
        AppStart.idleFor(Duration.ofMillis(100));
        AppStart.row(files, "City Lights.mp4").performClick();
        // A video file starts MainVideoPlayerActivity rather than the background service.
        assertEquals("City Lights", queued(MainVideoPlayerActivity.class).title);
    }

    @Test
    public void recentlyAndMostPlayedListTheSongsTheBackgroundPlayerPlayed() throws Exception {
        song(music, "s001.mp3", "Morning Tide", "Harbour Lights");
        song(music, "s002.mp3", "Paper Boats", "Kite Avenue");
        File train = song(music, "s003.mp3", "Night Train", "Copper Lane");
        openLibrary();
        RecyclerView all = list(tap(R.id.btnAllMusics, MusicListFragment.class), 3);
        // Counting starts from any plays already recorded, so each wait expects one more than the
        // last.
        int plays = plays();
        ServiceController<BackgroundPlayerService> player = null;
        for (String title : List.of("Morning Tide", "Morning Tide", "Paper Boats", "Night Train")) {
            AppStart.row(all, title).performClick();
            Intent intent = shadowOf(app).getNextStartedService();
            // Robolectric does not run started services by itself, so each recorded intent is
            // passed on by hand: the first one creates the service and later ones give the same
            // instance a new command.
            player = player == null ? Robolectric.buildService(BackgroundPlayerService.class, intent).create() : player.withIntent(intent);
            player.startCommand(0, 1);
            // played is a final copy for the lambda, and waiting for the total to rise records
            // each play before the next tap.
            int played = ++plays;
            AppStart.idleUntil(() -> plays() == played);
        }
        player.destroy();
        // A played song deleted since is left out of both lists.
        assertTrue(train.delete());

        activity.onBackPressed();
        AppStart.awaitScreen(activity, LibraryFragment.class);
        // Paper Boats, played after Morning Tide, comes first, and Night Train, played last, is
        // left out because its file was deleted.
        assertEquals(List.of("Paper Boats", "Kite Avenue", "Morning Tide", "Harbour Lights"), texts(list(tap(R.id.btnLastPlayed, MusicListFragment.class), 2)));
        activity.onBackPressed();
        AppStart.awaitScreen(activity, LibraryFragment.class);
        // Morning Tide, played twice, leads Paper Boats, played once.
        assertEquals(List.of("Morning Tide", "Harbour Lights", "Paper Boats", "Kite Avenue"), texts(list(tap(R.id.btnMostPlayed, MusicListFragment.class), 2)));
    }

    /**
     * All plays recorded so far.
     */
    private int plays() {
        // Adds up count over every row getMostPlayedSongs returns; the query runs on the io
        // scheduler and blockingGet hands the total back to the caller synchronously.
        return DatabaseClient.getInstance(app).getAppDatabase().playedStreamDataDao().getMostPlayedSongs()
                .subscribeOn(Schedulers.io()).blockingGet().stream().mapToInt(p -> p.count).sum();
    }

    @Test
    public void testActivityLogsEveryIndexedVideo() throws Exception {
        File city = video(movies, "City Lights");
        File walk = video(new File(Environment.getExternalStorageDirectory(), "Clips"), "Harbour Walk");
        // TestActivity logs under the tag TestActivityX: one line with the video count, then one
        // line per video.
        AppStart.start(new Intent(app, TestActivity.class));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivityX")) lines.add(item.msg);
        assertEquals(3, lines.size());
        assertEquals("got videos size: 2", lines.get(0));
        // The start of each line varies and is not compared, hence endsWith; 1000 is the clip's
        // length in milliseconds.
        assertTrue(lines.get(1).endsWith(" - City Lights - 1000 - " + city.getPath()));
        assertTrue(lines.get(2).endsWith(" - Harbour Walk - 1000 - " + walk.getPath()));
    }

    @Before
    public void setUp() {
        // Registers MediaStoreStandIn for the media authority, so MediaStore queries in the app
        // reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Granted so the app is allowed to read the files written to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The app's database outlives the test in this JVM; the plays recorded here go with it.
     */
    @After
    public void tearDown() {
        // Room rejects clearAllTables on the main thread, so it runs on the io scheduler and is
        // awaited, and the next test starts with empty tables.
        Completable.fromAction(() -> DatabaseClient.getInstance(app).getAppDatabase().clearAllTables())
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    private LibraryFragment openLibrary() throws Exception {
        // The server starts first, because the launch goes through home, which loads from it.
        StandInServer.start();
        activity = AppStart.launch();
        AppStart.awaitScreen(activity, HomeFragment.class);
        activity.findViewById(R.id.Tab3).performClick();
        return AppStart.awaitScreen(activity, LibraryFragment.class);
    }

    /**
     * Ticks exactly the given songs in the playlist editor (opened from the playlist's list) and
     * saves.
     */
    private void edit(String... titles) {
        // Reached through btnAction on the playlist's list screen, and the editor lists all three
        // library songs.
        PlaylistEditFragment editor = tap(R.id.btnAction, PlaylistEditFragment.class);
        RecyclerView songs = list(editor, 3);
        // Only these three titles are compared, so this helper expects the library to hold exactly
        // them.
        for (String title : List.of("Morning Tide", "Paper Boats", "Night Train")) {
            View row = AppStart.row(songs, title);
            // imgThumbnail's selected state is read as the tick, and a row is clicked only when it
            // differs from the wanted state, so the same call works whatever was ticked before.
            boolean ticked = row.findViewById(R.id.imgThumbnail).isSelected();
            if (ticked != List.of(titles).contains(title)) row.performClick();
        }
        editor.getView().findViewById(R.id.btnAction).performClick();
    }

    private void menu(View row, int item) {
        menu(row, R.id.imgAction, item);
    }

    /**
     * Taps the row's menu button and picks the item in the popup menu it opens.
     */
    private void menu(View row, int button, int item) {
        row.findViewById(button).performClick();
        // performIdentifierAction fires the item as if it had been chosen, without the popup being
        // shown.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        AppStart.idleFor(Duration.ofMillis(100));
    }

    /**
     * Types the text into the input dialog on screen and confirms.
     */
    private void input(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxtName)).setText(text);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // 300 ms gives the save and the list refresh time to finish before the caller reads the
        // results.
        AppStart.idleFor(Duration.ofMillis(300));
    }

    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Also checks the class, so a different started activity fails here with a clear message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The item that the started player (activity or service) was asked to play.
     */
    private StreamData queued(Class<?> player) {
        // Services and activities are recorded in separate lists on the application shadow, hence
        // the split.
        Intent intent = player == BackgroundPlayerService.class ? shadowOf(app).getNextStartedService() : started(player);
        assertEquals(player.getName(), intent.getComponent().getClassName());
        // The PlayQueue is looked up in SerializedCache under the play_queue_key extra.
        return SerializedCache.getInstance().take(intent.getStringExtra("play_queue_key"), PlayQueue.class).getItem();
    }

    private <T extends Fragment> T tap(int id, Class<? extends T> screen) {
        // Clicks inside the current fragment's view, so ids shared between screens hit the one on
        // display.
        AppStart.screen(activity).getView().findViewById(id).performClick();
        return AppStart.awaitScreen(activity, screen);
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Fragment screen, int rows) {
        RecyclerView list = screen.getView().findViewById(R.id.recyclerView);
        // Waits for an exact row count, then idles 100 ms more so the rows are laid out before
        // their views are read.
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == rows);
        AppStart.idleFor(Duration.ofMillis(100));
        return list;
    }

    /**
     * The texts of every row, in list order (scrolling each into view).
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each position is scrolled into view and given 30 ms to lay out, so rows off screen are
        // read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppStart.idleFor(Duration.ofMillis(30));
            texts.addAll(AppStart.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

    private void search(String query) {
        Fragment screen = AppStart.screen(activity);
        // The bar is opened first and then the text is set; nothing is submitted, so any filtering
        // comes from the text change alone.
        screen.getView().findViewById(R.id.btnSearch).performClick();
        ((EditText) screen.getView().findViewById(R.id.etxtSearch)).setText(query);
    }

    /**
     * Copies a stub MP3 into the folder and tags it.
     */
    private static File song(File dir, String source, String title, String artist) throws Exception {
        dir.mkdirs();
        // The file takes its title as its name, which is what the folder browser shows.
        File file = new File(dir, title + ".mp3");
        // Files.copy throws when the target exists, so each title can be written only once per
        // folder.
        Files.copy(new File("stubs/data/media/" + source).toPath(), file.toPath());
        AudioFile audio = AudioFileIO.read(file);
        // getTagOrCreateAndSetDefault adds a tag when the file has none, and commit writes the
        // fields into the file.
        audio.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, title);
        audio.getTag().setField(FieldKey.ARTIST, artist);
        audio.commit();
        return file;
    }

    private static File video(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        // Every video is a copy of the same clip, so the videos differ only in name and date.
        Files.copy(new File("stubs/data/media/clip.mp4").toPath(), file.toPath());
        return file;
    }

    /**
     * Lets the stand-in index the files written so far, then waits a second, so files written
     * after are added later (MediaStore dates are in seconds).
     */
    private void index() throws InterruptedException {
        // Any query on the audio URI serves here; the cursor is closed at once because only the
        // indexing matters.
        app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        // 1100 ms rather than 1000 puts the later files in a different whole second.
        Thread.sleep(1100);
    }
}
