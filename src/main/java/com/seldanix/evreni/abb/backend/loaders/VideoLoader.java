/*
 * Reads MediaStore video rows into VideoData lists, and renames or deletes a row by its id. Both
 * list methods build a cursor with the same four-column projection and pass it to
 * getVideosForCursor. That method reads the columns by position and closes the cursor.
 */
package com.seldanix.evreni.abb.backend.loaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.seldanix.evreni.abb.backend.models.VideoData;

import java.util.ArrayList;

/**
 * Builds VideoData lists from MediaStore video rows.
 */
public class VideoLoader {

    public static ArrayList<VideoData> getAllVideos(Context context) {
        // Uses MediaStore's default sort order for videos.
        return getVideosForCursor(makeVideoCursor(context, MediaStore.Video.Media.DEFAULT_SORT_ORDER));
    }

    /**
     * Every video, newest first.
     */
    public static ArrayList<VideoData> getLatestVideos(Context context) {
        // Sorting DATE_ADDED in descending order puts the most recently added file first.
        return getVideosForCursor(makeVideoCursor(context, MediaStore.MediaColumns.DATE_ADDED + " DESC"));
    }

    private static ArrayList<VideoData> getVideosForCursor(Cursor cursor) {
        ArrayList<VideoData> arrayList = new ArrayList<>();
        // A null cursor from a failed query, or an empty one, gives an empty list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns 0 to 3 are _ID, TITLE, DURATION and DATA, in the order of the
                // projection.
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                long duration = cursor.getLong(2);
                String location = cursor.getString(3);
                arrayList.add(new VideoData(id, title, duration, location));
            } while (cursor.moveToNext());
        }
        // Closed on every path, including when no row was read.
        if (cursor != null)
            cursor.close();

        return arrayList;
    }

    // Index-based readers above depend on this projection order.
    private static Cursor makeVideoCursor(Context context, String sortOrder) {
        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATA
                },
                null,
                null,
                sortOrder);
    }

    /**
     * Changes only the TITLE column of the one row with this id.
     */
    public static void renameVideo(Context context, String newName, long videoId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String[] whereVal = { Long.toString(videoId) };
        // The id goes in as a selection argument, so only that row matches.
        String where = MediaStore.Video.Media._ID
                + " =? ";
        values.put(MediaStore.Video.Media.TITLE, newName);
        // The number of changed rows is not checked, so an unknown id changes nothing and raises
        // no error.
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, whereVal);
    }

    public static void deleteVideo(Context context, long videoId) {
        String selection = MediaStore.MediaColumns._ID
                + " = ?";
        String[] selectionArgs = { Long.toString(videoId) };
        // Removes the MediaStore row with this id; an id that matches no row removes nothing.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
    }
}
