/*
 * Reads a MediaStore playlist's tracks as StreamData objects, each with a "local" source pointing
 * at the file path. Before reading, it compares the unfiltered member count with the filtered song
 * query. It also looks for repeated play orders. Either problem makes it rewrite the membership in
 * one batch: it deletes every member and re-inserts the remaining rows with play orders 0, 1, 2
 * and so on. It then queries again and builds the list from the fresh cursor.
 */
package com.seldanix.evreni.abb.backend.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.seldanix.evreni.abb.backend.models.SourceData;
import com.seldanix.evreni.abb.backend.models.StreamData;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongLoader {

    /**
     * Returns an empty list when the provider gives no cursor. A playlist may be rewritten as a
     * side effect of being read.
     */
    public static List<StreamData> getSongsInPlaylist(Context context, long playlistId) {
        List<StreamData> songs = new ArrayList<>();
        // countPlaylist counts every member, while the song cursor keeps only music with a
        // non-empty title. For example, 5 members of which one is not music gives 5 against 4, and
        // the playlist is rebuilt down to the 4 rows.
        int playlistCount = countPlaylist(context,playlistId);
        Cursor songCursor = makePlaylistSongCursor(context,playlistId);
        int rebuild = 0;
        if (songCursor != null) {
            // Rebuild the playlist when member counts differ or play orders repeat
            if(songCursor.getCount() != playlistCount) {
                rebuild = 1;
            } else if (songCursor.moveToFirst()) {
                int playOrderColumn = songCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                // Rows come sorted by PLAY_ORDER, so any repeat sits next to its twin and
                // comparing with the previous row is enough. For example, orders 0,1,1,2 trigger a
                // rebuild that renumbers them 0,1,2,3.
                int lastPlayOrder = -1;
                do {
                    int playOrder = songCursor.getInt(playOrderColumn);
                    if (playOrder == lastPlayOrder) {
                        rebuild = 1;
                        break;
                    }
                    lastPlayOrder = playOrder;
                } while (songCursor.moveToNext());
            }
            if (rebuild == 1) {
                // cleanupPlaylist moves the cursor itself, so the cursor is closed and queried
                // again afterwards to read the rewritten membership from the start.
                cleanupPlaylist(context,playlistId,songCursor);
                songCursor.close();
                songCursor = makePlaylistSongCursor(context,playlistId);
            }
        }
        if (songCursor != null && songCursor.moveToFirst())
            do {
                long id = songCursor
                        .getLong(songCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                String title = songCursor
                        .getString(songCursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                String artistName = songCursor
                        .getString(songCursor
                                .getColumnIndexOrThrow(AudioColumns.ARTIST));
                long albumId = songCursor
                        .getLong(songCursor
                                .getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
                int duration = songCursor
                        .getInt(songCursor
                                .getColumnIndexOrThrow(AudioColumns.DURATION));
                String location = songCursor.getString(songCursor
                        .getColumnIndexOrThrow(AudioColumns.DATA));

                // Artwork is looked up per row by album id through SongUtils.
                Uri artworkUri = SongUtils.getAlbumArtUri(context, albumId);
                StreamData song = new StreamData(id, title, artistName, artworkUri, duration);
                song.addAudioSource(new SourceData().setTitle("local").setSource(location));
                songs.add(song);
            } while (songCursor.moveToNext());
        if (songCursor != null)
            songCursor.close();
        return songs;
    }

    /**
     * Rewrites the playlist from the cursor's rows. A single delete of every member comes first,
     * then one insert per row with PLAY_ORDER set to the row's position.
     */
    private static void cleanupPlaylist(Context context, long playlistId, Cursor cursor) {
        int audioIdColumn = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(uri).build());
        // moveToFirst rewinds the cursor, which the duplicate scan may have left part-way or past
        // its end.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                        Integer.valueOf(cursor.getPosition()));
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        Long.valueOf(cursor.getLong(audioIdColumn)));
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
                builder.withValues(values);
                // Every 100th insert (positions 99, 199 and so on) lets the provider yield, so a
                // long batch does not hold the database the whole time.
                if ((cursor.getPosition() + 1) % 100 == 0)
                    builder.withYieldAllowed(true);
                operations.add(builder.build());
            } while (cursor.moveToNext());
        }
        try {
            // If the batch fails, the exception is caught with no further action, and the caller's
            // re-query reads whatever the provider then holds.
            context.getContentResolver().applyBatch("media", operations);
        } catch (OperationApplicationException | RemoteException operationApplicationException) {
        }
    }

    /**
     * Counts all member rows with no music or title filter, returning 0 when the query gives no
     * cursor. The finally block closes the cursor even if counting throws.
     */
    static int countPlaylist(Context context, long playlistId) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    new String[] {
                            MediaStore.Audio.Playlists.Members.AUDIO_ID
                    },
                    null,
                    null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (cursor == null) {
                count = 0;
            } else {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Projects member and song columns, keeping only music rows with a non-empty title, ordered by
     * PLAY_ORDER. The caller looks columns up by name rather than by position.
     */
    private static Cursor makePlaylistSongCursor(Context context, Long playlistID) {
        return context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID),
                new String[] {
                        MediaStore.Audio.Playlists.Members._ID,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        AudioColumns.TITLE,
                        AudioColumns.ARTIST,
                        AudioColumns.ALBUM_ID,
                        AudioColumns.ARTIST_ID,
                        AudioColumns.ALBUM,
                        AudioColumns.DURATION,
                        AudioColumns.TRACK,
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                        AudioColumns.DATA,
                },
                MediaStore.Audio.AudioColumns.IS_MUSIC + "=1" + " AND "
                        + MediaStore.Audio.AudioColumns.TITLE + " != ''",
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

}
