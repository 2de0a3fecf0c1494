/*
 * Each static method runs one ContentResolver query on the external audio tables, reads the
 * columns by their place in the projection, and closes the cursor through try-with-resources. A
 * null cursor or no rows gives null from Data and an empty list from the other methods. The lists
 * come sorted by name. The models implement GRItem, and ApiResult is the success or error callback
 * for requests made elsewhere.
 */
package tagger;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarato.genericrv.items.GRItem;

import java.util.ArrayList;

/**
 * Queries on the device's MediaStore for the tag editor, and the callback of its web clients.
 */
public class MediaQuery {

    /**
     * Returns the file path of the audio row with the given id, or null when there is none.
     */
    public static String Data(Context context, long id) {
        String path = null;

        // Selects on _ID with the id as a bound argument and asks only for the DATA column, which
        // holds the file path.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null)) {
            // Only the first row counts; an id has at most one row.
            if (cursor != null && cursor.moveToFirst())
                path = cursor.getString(0);
        }

        return path;
    }

    /**
     * Lists every album sorted by name, with its id, artist and art path.
     */
    public static ArrayList<AlbumModel> Albums(Context context) {
        ArrayList<AlbumModel> albums = new ArrayList<>();

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART},
                null, null, MediaStore.Audio.Albums.ALBUM)) {
            while (cursor != null && cursor.moveToNext()) {
                AlbumModel album = new AlbumModel();
                // The indexes 0 to 3 follow the projection order: id, album, artist, art.
                album.id = cursor.getLong(0);
                album.name = cursor.getString(1);
                album.artist = cursor.getString(2);
                album.art = cursor.getString(3);
                albums.add(album);
            }
        }

        return albums;
    }

    /**
     * Lists artist names only, sorted by name.
     */
    public static ArrayList<ArtistModel> Artists(Context context) {
        ArrayList<ArtistModel> artists = new ArrayList<>();

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists.ARTIST}, null, null, MediaStore.Audio.Artists.ARTIST)) {
            while (cursor != null && cursor.moveToNext()) {
                ArtistModel artist = new ArtistModel();
                artist.name = cursor.getString(0);
                artists.add(artist);
            }
        }

        return artists;
    }

    /**
     * Lists genre names only, sorted by name.
     */
    public static ArrayList<GenreModel> Genres(Context context) {
        ArrayList<GenreModel> genres = new ArrayList<>();

        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres.NAME}, null, null, MediaStore.Audio.Genres.NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                GenreModel genre = new GenreModel();
                genre.name = cursor.getString(0);
                genres.add(genre);
            }
        }

        return genres;
    }

    /**
     * art is the album art path MediaStore reports; it is null when the album has none.
     */
    public static class AlbumModel implements GRItem {
        public long id;
        public String name;
        public String artist;
        public String art;
    }

    public static class ArtistModel implements GRItem {
        public String name;
    }

    public static class GenreModel implements GRItem {
        public String name;
    }

    /**
     * code is -1 when the request failed or could not be parsed, 404 when nothing came back.
     */
    public interface ApiResult<T> {
        void success(T result);

        void error(int code, String message);
    }
}
