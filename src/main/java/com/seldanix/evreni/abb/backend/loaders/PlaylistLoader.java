/*
 * Creates, lists, renames and deletes MediaStore audio playlists on external storage through the
 * ContentResolver. Playlists are listed newest first, and each entry's track count comes from
 * SongUtils. Creation is skipped when a playlist with the same name exists.
 */
package com.seldanix.evreni.abb.backend.loaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.seldanix.evreni.abb.backend.models.PlaylistData;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {
    /**
     * Returns the new playlist's row id, or -1 when the name is null or empty, the query cursor is
     * null, the name already exists, or the insert gives no usable Uri.
     */
    public static long createPlaylist(Context context, String playlistName) {
        if (playlistName != null && playlistName.length() > 0) {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[] { MediaStore.Audio.PlaylistsColumns.NAME };
            String selection = MediaStore.Audio.PlaylistsColumns.NAME + " = ?";
            String[] selectionArgs = new String[] { playlistName };
            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            // A zero-row result means no playlist has this exact name, so only then is one
            // inserted.
            if (cursor != null && cursor.getCount() <= 0) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
                Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                cursor.close();
                if (uri != null && uri.getLastPathSegment() != null)
                    return Long.parseLong(uri.getLastPathSegment());
                return -1;
            }
            if (cursor != null) cursor.close();
            return -1;
        }
        return -1;
    }

    public static List<PlaylistData> getPlaylists(Context context) {
        Cursor cursor = makePlaylistCursor(context);
        List<PlaylistData> playLists = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst())
            do {
                // Columns 0 and 1 depend on makePlaylistCursor projecting _ID then NAME in that
                // order.
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                // Each row makes a separate count query through SongUtils.
                int count = SongUtils.getSongCountForPlaylist(context, id);
                playLists.add(new PlaylistData(id, name, count));
            } while (cursor.moveToNext());
        if (cursor != null)
            cursor.close();
        return playLists;
    }

    /**
     * Sorting by DATE_ADDED descending puts the most recently created playlist first.
     */
    public static final Cursor makePlaylistCursor(Context context) {
        return context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Playlists._ID,
                        MediaStore.Audio.Playlists.NAME,
                },
                null,
                null,
                MediaStore.Audio.Playlists.DATE_ADDED + " DESC");
    }

    public static void deletePlaylist(Context context, long id) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // The numeric id is written straight into the IN clause, so exactly one playlist row
        // matches.
        String selection = MediaStore.Audio.Playlists._ID + " IN (" + id + ")";
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, selection, null);

    }

    public static void renamePlaylist(Context context, String newName, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String[] whereVal = { Long.toString(playlistId) };
        // The id is bound as a selection argument, so only that playlist's NAME changes.
        String where = MediaStore.Audio.Playlists._ID + " =? ";
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, where, whereVal);
    }

}
