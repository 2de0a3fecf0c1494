/*
 * Puts one tagged MP3 into the public Music directory, then checks that SongLoader lists it with
 * those tags and that PlaylistLoader, SongUtils and PlaylistSongLoader can create a playlist, add
 * the song, read it back and remove it. The MediaStore provider is registered before any loader
 * runs, and the tags are committed before the first query so the listing sees them.
 */
package com.seldanix.evreni.abb.backend.loaders;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.seldanix.evreni.abb.backend.models.StreamData;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;

/**
 * The local library over MediaStore (the stand-in indexes the real files under external storage).
 * The loaders need no set-up of the app, so a plain Application runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalLibraryTest {

    @Test
    public void mp3OnStorageIsListedAndGoesIntoAndOutOfAPlaylist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File file = new File(music, "s001.mp3");
        // Files.copy fails if the target already exists, so the test needs a storage directory
        // without this file.
        Files.copy(Paths.get("stubs/data/media/s001.mp3"), file.toPath());
        AudioFile audioFile = AudioFileIO.read(file);
        audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Morning Tide");
        audioFile.getTag().setField(FieldKey.ARTIST, "Harbour Lights");
        audioFile.getTag().setField(FieldKey.TRACK, "7");
        audioFile.commit();

        List<StreamData> songs = SongLoader.getAllSongs(context);
        // Exactly one song is expected, so this must be the only file indexed under external
        // storage.
        assertEquals(1, songs.size());
        StreamData song = songs.get(0);
        assertEquals("Morning Tide", song.title);
        assertEquals("Harbour Lights", song.channelTitle);
        assertEquals(file.getPath(), song.audioSources.get(0).source);

        // The playlist ID returned here is the one used for adding, listing and removing; get(0)
        // below assumes this is the only playlist.
        long playlistId = PlaylistLoader.createPlaylist(context, "Evening");
        SongUtils.addToPlaylist(context, new long[]{song.localID}, playlistId);
        assertEquals(1, PlaylistLoader.getPlaylists(context).get(0).songCount);
        StreamData member = PlaylistSongLoader.getSongsInPlaylist(context, playlistId).get(0);
        assertEquals(song, member);
        // A member's length is the file's, in ms, not its track number.
        assertEquals(Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000), member.duration);

        SongUtils.removeFromPlaylist(context, song.localID, playlistId);
        // After removal the playlist's song list reads back empty.
        assertEquals(0, PlaylistSongLoader.getSongsInPlaylist(context, playlistId).size());
    }
}
