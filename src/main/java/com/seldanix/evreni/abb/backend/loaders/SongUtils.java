/*
 * Works on MediaStore through the ContentResolver: it builds album art URIs and adds or removes
 * playlist members, and it delegates the song count to PlaylistSongLoader.
 */
package com.seldanix.evreni.abb.backend.loaders;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Album art and playlist member helpers over MediaStore.
 */
public class SongUtils {

    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Artwork belongs to the album, so every song of an album gets the same URI.
     */
    public static Uri getAlbumArtUri(Context context, long albumId) {
        // Appends the album id as the last path segment; for example, album 42 gives
        // .../albumart/42.
        return ContentUris.withAppendedId(sArtworkUri, albumId);
    }

    public static int getSongCountForPlaylist(Context context, long playlistId) {
        return PlaylistSongLoader.countPlaylist(context, playlistId);
    }

    /**
     * Appends the songs after the playlist's last member, in the order given. A song already in
     * the playlist is added again, as MediaStore allows.
     */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Only the highest PLAY_ORDER is needed, so the rows come sorted in descending order and
        // only the first row is read.
        Cursor cursor = resolver.query(uri,
                new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER },
                null,
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        // Stays 0 for an empty playlist or a failed query, so the new songs then start at order 0.
        int base = 0;
        if (cursor != null) {
            if (cursor.moveToFirst())
                base = cursor.getInt(0) + 1;
            // The cursor is closed before the insert whether or not it had a row.
            cursor.close();
        }
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            // Orders continue after the old maximum: a last member at 4 and three ids give 5, 6
            // and 7.
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
        }
        // All rows go in one bulk call; an empty ids array inserts nothing.
        resolver.bulkInsert(uri, values);
    }

    /**
     * Removes every member row of this song from the playlist.
     */
    public static void removeFromPlaylist(Context context, long id, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " =? ";
        // The id is bound as a selection argument rather than written into the where clause.
        String[] whereVal = { Long.toString(id) };
        context.getContentResolver().delete(uri, where, whereVal);
    }
}
