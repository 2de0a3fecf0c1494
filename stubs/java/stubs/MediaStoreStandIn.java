/*
 * Rescans the storage folders synchronously, under a lock, at the start of every query and
 * SCAN_FILE call. The platform's provider scans in the background instead, so here a file copied
 * in is listed by the very next query, and each query costs a walk of all media files.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for Android's MediaStore content provider (authority "media"), which Robolectric does
 * not have. Register it with {@code Robolectric.setupContentProvider(MediaStoreStandIn.class,
 * "media")}.
 *
 * It keeps an SQLite index of the real media files under the external storage folders and
 * brings it up to date before every query, as the platform's scanner would: new files are read
 * (tags and length with jaudiotagger, video length from the MP4 header), changed files are read
 * again, rows of vanished files go. It serves audio media, albums, artists, genres, album art
 * taken from the tags, playlists and their members (insert, delete, and the move that
 * MediaStore.Audio.Playlists.Members.moveItem sends as an update of members/&lt;from&gt;?move=true),
 * and video media. Updates change the row only; deleting an audio or video row deletes its file,
 * as on a device. {@link #SCAN_FILE} through ContentResolver.call re-reads one file and answers its
 * content URI (used by MediaScannerStandIn).
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String SCAN_FILE = "scan_file";

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5,
            ARTIST_ID = 6, GENRES = 7, GENRE_ID = 8, PLAYLISTS = 9, PLAYLIST_ID = 10, MEMBERS = 11,
            MEMBER_ID = 12, ALBUM_ART = 13, VIDEO = 14, VIDEO_ID = 15;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        // There is no genres/#/members route here, unlike the platform, and each file holds at
        // most one genre_id. So the songs of a genre can only be reached by filtering audio on
        // genre_id.
        MATCHER.addURI("media", "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
    }

    private static final Map<String, String> AUDIO_TYPES = Map.of("mp3", "audio/mpeg",
            "m4a", "audio/mp4", "ogg", "audio/ogg", "flac", "audio/flac", "wav", "audio/x-wav");
    private static final Map<String, String> VIDEO_TYPES = Map.of("mp4", "video/mp4",
            "3gp", "video/3gpp", "m4v", "video/mp4", "webm", "video/webm", "mkv", "video/x-matroska");

    /**
     * Only these columns exist. Platform columns such as is_ringtone or a video's width and height
     * are absent, so a projection or selection naming them fails with an SQLite error.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER, title TEXT, title_key TEXT, artist_id INTEGER, album_id INTEGER, genre_id INTEGER, duration INTEGER, track INTEGER, year INTEGER, is_music INTEGER, date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, album_art TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
            "CREATE VIEW audio AS SELECT f._id AS _id, f._data AS _data, f._display_name AS _display_name, f._size AS _size, f.mime_type AS mime_type, f.title AS title, f.title_key AS title_key, f.duration AS duration, f.track AS track, f.year AS year, f.is_music AS is_music, f.date_added AS date_added, f.date_modified AS date_modified, f.artist_id AS artist_id, ar.artist AS artist, f.album_id AS album_id, al.album AS album, f.genre_id AS genre_id FROM files f JOIN artists ar ON ar._id = f.artist_id JOIN albums al ON al._id = f.album_id WHERE f.media_type = 1",
            "CREATE VIEW video AS SELECT _id, _data, _display_name, _size, mime_type, title, duration, date_added, date_modified FROM files WHERE media_type = 3",
            "CREATE VIEW album_info AS SELECT a.album_id AS _id, a.album_id AS album_id, a.album AS album, lower(a.album) AS album_key, MAX(a.artist) AS artist, al.album_art AS album_art, COUNT(*) AS numsongs FROM audio a JOIN albums al ON al._id = a.album_id GROUP BY a.album_id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key, COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
            "CREATE VIEW genre_info AS SELECT _id, name FROM genres WHERE _id IN (SELECT genre_id FROM audio)",
            "CREATE VIEW members AS SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id, m.play_order AS play_order, a.title AS title, a.title_key AS title_key, a.artist AS artist, a.artist_id AS artist_id, a.album AS album, a.album_id AS album_id, a.duration AS duration, a.track AS track, a.year AS year, a._data AS _data, a.is_music AS is_music, a.date_added AS date_added FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        helper = new SQLiteOpenHelper(getContext(), "media-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA)
                    db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan(null);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(viewOf(MATCHER.match(uri)));
        Selection sel = new Selection(uri, selection, selectionArgs);
        return builder.query(helper.getReadableDatabase(), projection, sel.where, sel.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        // Collection URIs give null here; the platform answers vnd.android.cursor.dir types for
        // them.
        if (match != AUDIO_ID && match != VIDEO_ID) return null;
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                long now = System.currentTimeMillis() / 1000;
                row.put("date_added", now);
                row.put("date_modified", now);
                return ContentUris.withAppendedId(uri, db.insert("playlists", null, row));
            case MEMBERS:
                row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, db.insert("audio_playlists_map", null, row));
            default:
                // Inserting into audio or video throws here, whereas the platform accepts inserts
                // of new media items.
                throw new UnsupportedOperationException("insert " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Selection sel = new Selection(uri, selection, selectionArgs);
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
            case VIDEO:
            case VIDEO_ID:
                ContentValues row = new ContentValues(values);
                if (row.containsKey("title"))
                    row.put("title_key", lower(row.getAsString("title")));
                int count = 0;
                for (long id : mediaIds(viewOf(match), sel))
                    count += db.update("files", row, "_id = ?", new String[]{Long.toString(id)});
                return count;
            case PLAYLISTS:
            case PLAYLIST_ID:
                return db.update("playlists", values, sel.where, sel.args);
            case MEMBERS:
                return db.update("audio_playlists_map", values, sel.where, sel.args);
            case MEMBER_ID:
                if ("true".equals(uri.getQueryParameter("move")))
                    return move(db, uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()),
                            values.getAsInteger("play_order"));
                return db.update("audio_playlists_map", values, sel.where, sel.args);
            default:
                throw new UnsupportedOperationException("update " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Selection sel = new Selection(uri, selection, selectionArgs);
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
            case VIDEO:
            case VIDEO_ID:
                List<Long> ids = mediaIds(viewOf(match), sel);
                for (long id : ids) {
                    try (Cursor cursor = db.query("files", new String[]{"_data"}, "_id = ?", new String[]{Long.toString(id)}, null, null, null)) {
                        if (cursor.moveToFirst())
                            new File(cursor.getString(0)).delete();
                    }
                    removeRow(db, id);
                }
                return ids.size();
            case PLAYLISTS:
            case PLAYLIST_ID:
                int count = 0;
                for (long id : mediaIds("playlists", sel)) {
                    db.delete("audio_playlists_map", "playlist_id = ?", new String[]{Long.toString(id)});
                    count += db.delete("playlists", "_id = ?", new String[]{Long.toString(id)});
                }
                return count;
            case MEMBERS:
            case MEMBER_ID:
                return db.delete("audio_playlists_map", sel.where, sel.args);
            default:
                throw new UnsupportedOperationException("delete " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art can be opened here; on a device, a media item's own content URI opens its
        // file too.
        if (MATCHER.match(uri) != ALBUM_ART)
            throw new FileNotFoundException(uri.toString());
        try (Cursor cursor = helper.getReadableDatabase().query("albums", new String[]{"album_art"},
                "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null)
                throw new FileNotFoundException("no album art for " + uri);
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * SCAN_FILE: re-reads the file at arg and answers {"uri": its content URI}, or no URI when the
     * file is not a media file.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!SCAN_FILE.equals(method))
            return super.call(method, arg, extras);
        scan(arg);
        Bundle result = new Bundle();
        try (Cursor cursor = helper.getReadableDatabase().query("files", new String[]{"_id", "media_type"},
                "_data = ?", new String[]{arg}, null, null, null)) {
            if (cursor.moveToFirst()) {
                Uri base = Uri.parse(cursor.getInt(1) == 1 ? "content://media/external/audio/media" : "content://media/external/video/media");
                result.putString("uri", ContentUris.withAppendedId(base, cursor.getLong(0)).toString());
            }
        }
        return result;
    }

    private static String viewOf(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case ALBUMS:
            case ALBUM_ID:
                return "album_info";
            case ARTISTS:
            case ARTIST_ID:
                return "artist_info";
            case GENRES:
            case GENRE_ID:
                return "genre_info";
            case PLAYLISTS:
            case PLAYLIST_ID:
                return "playlists";
            case MEMBERS:
            case MEMBER_ID:
                return "members";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    /**
     * The ids in the URI as parameters, then the caller's selection in brackets.
     */
    private static class Selection {
        String where;
        String[] args;

        Selection(Uri uri, String selection, String[] selectionArgs) {
            List<String> segments = uri.getPathSegments();
            List<String> values = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            int match = MATCHER.match(uri);
            if (match == MEMBERS || match == MEMBER_ID) {
                builder.append("playlist_id = ?");
                values.add(segments.get(3));
            }
            if (match == AUDIO_ID || match == ALBUM_ID || match == ARTIST_ID || match == GENRE_ID
                    || match == PLAYLIST_ID || match == MEMBER_ID || match == VIDEO_ID) {
                builder.append(builder.length() > 0 ? " AND " : "").append("_id = ?");
                values.add(uri.getLastPathSegment());
            }
            if (selection != null && !selection.isEmpty()) {
                builder.append(builder.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
                if (selectionArgs != null)
                    values.addAll(List.of(selectionArgs));
            }
            where = builder.length() > 0 ? builder.toString() : null;
            args = values.toArray(new String[0]);
        }
    }

    private List<Long> mediaIds(String view, Selection sel) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(view, new String[]{"_id"}, sel.where, sel.args, null, null, null)) {
            while (cursor.moveToNext())
                ids.add(cursor.getLong(0));
        }
        return ids;
    }

    /**
     * Moves the member at position from (in play order) to position to, then numbers the members
     * 0, 1, 2... in their new order.
     */
    private int move(SQLiteDatabase db, String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query("audio_playlists_map", new String[]{"_id"}, "playlist_id = ?",
                new String[]{playlistId}, null, null, "play_order")) {
            while (cursor.moveToNext())
                ids.add(cursor.getLong(0));
        }
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size())
            return 0;
        ids.add(to, ids.remove(from));
        db.beginTransaction();
        try {
            for (int i = 0; i < ids.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("play_order", i);
                db.update("audio_playlists_map", values, "_id = ?", new String[]{Long.toString(ids.get(i))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    private static void removeRow(SQLiteDatabase db, long id) {
        String[] args = {Long.toString(id)};
        db.delete("audio_playlists_map", "audio_id = ?", args);
        db.delete("files", "_id = ?", args);
    }

    /**
     * Brings the index up to date with the external storage folder. The file at forcedPath, if
     * any, is read again even when its modification time has not changed.
     */
    private synchronized void scan(String forcedPath) {
        Map<String, File> found = new HashMap<>();
        // One folder on a device; Robolectric keeps the public folders (Music, Movies...) apart.
        collect(Environment.getExternalStorageDirectory(), found);
        collect(Environment.getExternalStoragePublicDirectory(null), found);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            try (Cursor cursor = db.query("files", new String[]{"_id", "_data", "date_modified"}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    File file = found.remove(cursor.getString(1));
                    if (file == null)
                        removeRow(db, cursor.getLong(0));
                    else if (file.getPath().equals(forcedPath) || file.lastModified() / 1000 != cursor.getLong(2))
                        index(db, file, cursor.getLong(0));
                }
            }
            for (File file : found.values())
                index(db, file, -1);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void collect(File dir, Map<String, File> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory())
                collect(file, found);
            else if (AUDIO_TYPES.containsKey(extension(file)) || VIDEO_TYPES.containsKey(extension(file)))
                found.put(file.getPath(), file);
        }
    }

    private void index(SQLiteDatabase db, File file, long id) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        String baseName = name.substring(0, name.lastIndexOf('.'));
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", baseName);
        String audioType = AUDIO_TYPES.get(extension(file));
        if (audioType != null) {
            values.put("media_type", 1);
            values.put("mime_type", audioType);
            readAudio(db, file, values);
        } else {
            values.put("media_type", 3);
            values.put("mime_type", VIDEO_TYPES.get(extension(file)));
            // Only ISO media files (mp4, 3gp, m4v) yield a length here; webm and mkv files get 0,
            // while the platform's scanner reads their length too.
            values.put("duration", mp4Duration(file));
        }
        values.put("title_key", lower(values.getAsString("title")));
        if (id < 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            db.insert("files", null, values);
        } else {
            db.update("files", values, "_id = ?", new String[]{Long.toString(id)});
        }
    }

    /**
     * Tags and length of an audio file. Missing values are taken as the platform's scanner takes
     * them: the title from the file name, the album from the folder, the artist as "<unknown>".
     */
    private void readAudio(SQLiteDatabase db, File file, ContentValues values) {
        String artist = null, album = null, genre = null;
        byte[] art = null;
        values.put("is_music", file.getPath().matches(".*/(Ringtones|Notifications|Alarms|Podcasts)/.*") ? 0 : 1);
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            values.put("duration", Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audioFile.getTag();
            if (tag != null) {
                if (!tag.getFirst(FieldKey.TITLE).isEmpty())
                    values.put("title", tag.getFirst(FieldKey.TITLE));
                artist = tag.getFirst(FieldKey.ARTIST);
                album = tag.getFirst(FieldKey.ALBUM);
                genre = tag.getFirst(FieldKey.GENRE);
                // Track holds only the bare number, for example 3 from "3/12". The platform's
                // track column adds the disc number times 1000 for multi-disc sets.
                values.put("track", number(tag.getFirst(FieldKey.TRACK)));
                values.put("year", number(tag.getFirst(FieldKey.YEAR)));
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null)
                    art = artwork.getBinaryData();
            }
        } catch (Exception e) {
            // A file jaudiotagger cannot read is still listed, with the values from its name.
        }
        values.put("artist_id", idFor(db, "artists", "artist", empty(artist) ? "<unknown>" : artist));
        long albumId = idFor(db, "albums", "album", empty(album) ? file.getParentFile().getName() : album);
        values.put("album_id", albumId);
        if (!empty(genre))
            values.put("genre_id", idFor(db, "genres", "name", genre));
        if (art != null)
            saveArt(db, albumId, art);
    }

    private void saveArt(SQLiteDatabase db, long albumId, byte[] art) {
        File dir = new File(getContext().getCacheDir(), "albumart");
        dir.mkdirs();
        File file = new File(dir, albumId + ".img");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(art);
        } catch (IOException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("album_art", file.getPath());
        db.update("albums", values, "_id = ?", new String[]{Long.toString(albumId)});
    }

    private static long idFor(SQLiteDatabase db, String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{value}, null, null, null)) {
            if (cursor.moveToFirst())
                return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    /**
     * Length in ms from the MP4 movie header (moov/mvhd), 0 when there is none.
     */
    private static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += header;
                } else if (type.equals("mvhd")) {
                    int version = in.readByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                } else {
                    if (size < header) return 0;
                    pos += size;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private static Integer number(String text) {
        String digits = text.split("[^0-9]")[0];
        return digits.isEmpty() ? null : Integer.valueOf(digits);
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * title_key, album_key and artist_key are plain lower case here. The platform builds them with
     * MediaStore.Audio.keyFor, which also drops leading articles and punctuation, so sorting by
     * these keys can differ from a device.
     */
    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }
}
