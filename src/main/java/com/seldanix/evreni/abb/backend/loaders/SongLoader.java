/*
 * Queries the MediaStore audio table and turns rows into StreamData, each carrying a "local"
 * SourceData with the file path. Every query goes through makeSongCursor, which always adds the
 * music and non-empty-title filter. Helpers convert the cursor into a list, a single song or an
 * array of ids, and each helper closes the cursor it is given. Titles can also be searched, songs
 * looked up by path or id, and songs renamed or deleted by id.
 */
package com.seldanix.evreni.abb.backend.loaders;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.utils.Constants;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SongLoader {
    /**
     * Shared zero-length result returned when a query yields no cursor.
     */
    private static final long[] sEmptyList = new long[0];

    @NonNull
    public static ArrayList<StreamData> getSongsForCursor(Context context, Cursor cursor) {
        ArrayList<StreamData> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artistName = cursor.getString(2);
                long albumId = cursor.getLong(7);
                String location = cursor.getString(8);
                Uri artworkUri = SongUtils.getAlbumArtUri(context, albumId);
                StreamData song = new StreamData(id, title, artistName, artworkUri);
                song.addAudioSource(new SourceData().setTitle("local").setSource(location));
                arrayList.add(song);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return arrayList;
    }

    @Nullable
    private static StreamData getSongForCursor(Context context, Cursor cursor) {
        StreamData song = null;
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            String title = cursor.getString(1);
            String artistName = cursor.getString(2);
            long albumId = cursor.getLong(7);
            String location = cursor.getString(8);
            Uri artworkUri = SongUtils.getAlbumArtUri(context, albumId);
            song = new StreamData(id, title, artistName, artworkUri);
            song.addAudioSource(new SourceData().setTitle("local").setSource(location));
        }
        if (cursor != null)
            cursor.close();

        return song;
    }

    /**
     * Returns one id per row. It uses the playlist AUDIO_ID column when the cursor has one,
     * otherwise the media _ID. The lookup throws IllegalArgumentException when neither column
     * exists.
     */
    private static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return sEmptyList;
        }
        int len = cursor.getCount();
        long[] list = new long[len];
        cursor.moveToFirst();
        int columnIndex = -1;
        try {
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException notaplaylist) {
            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        // The loop runs exactly getCount() times from the first row, so every id is read once.
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(columnIndex);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    @Nullable
    public static StreamData getSongFromPath(String songPath, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The path must match DATA exactly, so a single file is found, not a folder.
        String selection = MediaStore.Files.FileColumns.DATA
                + "=?";
        String[] selectionArgs = new String[] { songPath };
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = contentResolver.query(
                uri,
                new String[] {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA
                },
                selection,
                selectionArgs,
                sortOrder);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            StreamData song = getSongForCursor(context, cursor);
            cursor.close();
            return song;
        }
        if (cursor != null) cursor.close();
        return null;
    }


    public static ArrayList<StreamData> getAllSongs(Context context) {
        Cursor cursor = makeSongCursor(context, null, null);
        return getSongsForCursor(context, cursor);
    }

    public static ArrayList<StreamData> getDownloadedSongs(Activity context) {
        // The stored download directory (or Constants.DEFAULT_AUDIO_DIR) followed by "%" matches
        // every file under that path prefix. Results come newest first by DATE_ADDED.
        String selection = MediaStore.Audio.Media.DATA
                + " LIKE ?";
        String[] selectionArgs = new String[] {
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("PREFS_DOWNLOAD_AUDIO_DIR",Constants.DEFAULT_AUDIO_DIR) + "%"
        };
        Cursor cursor = makeSongCursor(context, selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        return getSongsForCursor(context, cursor);
    }

    public static long[] getSongListInFolder(Context context, String path) {
        String selection = MediaStore.Audio.Media.DATA
                + " LIKE ?";
        // A trailing "%" makes this a prefix match on the file path, so subfolders are included
        // too.
        String[] selectionArgs = new String[] { path + "%" };
        Cursor cursor = makeSongCursor(context, selection, selectionArgs, null);
        return getSongListForCursor(cursor);
    }

    public static StreamData getSongForID(Context context, long id) {
        // The numeric id is written straight into the selection. makeSongCursor still adds its
        // music and title filter.
        String selection = MediaStore.Audio.Media._ID
                + "="
                + id;
        Cursor cursor = makeSongCursor(context, selection, null);
        return getSongForCursor(context, cursor);
    }

    /**
     * First collects titles starting with searchString. If there are fewer than limit, it appends
     * titles containing it after at least one character, because "_" stands for exactly one
     * character. For example, "rock" finds "Rock On" first and "Hard Rock" second. With limit 10,
     * 4 plus 8 results gives 12, trimmed to a 10-item subList view. Fewer than limit returns every
     * match.
     */
    public static List<StreamData> searchSongs(Context context, final String searchString, final int limit) {
        Cursor cursor = makeSongCursor(context, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[] {
                searchString + "%"
        });
        ArrayList<StreamData> results = getSongsForCursor(context, cursor);
        List<StreamData> result = results;
        if (results.size() < limit) {
            cursor = makeSongCursor(context, MediaStore.Audio.Media.TITLE + " LIKE ?", new String[] {
                    "%_"
                            + searchString
                            + "%"
            });
            results.addAll(getSongsForCursor(context, cursor));
        }
        if (results.size() >= limit)
            result = results.subList(0, limit);
        return result;
    }

    /**
     * Uses MediaStore's default audio sort order.
     */
    public static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs) {
        return makeSongCursor(context, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Always restricts to IS_MUSIC=1 and a non-empty title, placed ahead of any caller selection.
     * A null sortOrder leaves the ordering to the provider.
     */
    private static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        if (!TextUtils.isEmpty(selection))
            selection = MediaStore.Audio.AudioColumns.IS_MUSIC
                    + "=1"
                    + " AND "
                    + MediaStore.Audio.AudioColumns.TITLE
                    + " != ''"
                    + " AND "
                    + selection;
        else
            selection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"
                    + " AND "
                    + MediaStore.Audio.AudioColumns.TITLE + " != ''";
        // The projection order here sets the column positions read in getSongsForCursor.
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA
                },
                selection,
                selectionArgs,
                sortOrder);
    }


    public static void renameSong(Context context, String newName, long songId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String[] whereVal = { Long.toString(songId) };
        // The id is bound as a selection argument, so only that row's TITLE changes.
        String where = MediaStore.Audio.Media._ID
                + " =? ";
        values.put(MediaStore.Audio.Media.TITLE, newName);
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, whereVal);
    }

    public static void deleteSong(Context context, long songId) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Removes the MediaStore row for this id.
        String selection = MediaStore.MediaColumns._ID
                + " = "
                + songId;
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, selection, null);
    }
}
