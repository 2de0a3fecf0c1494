/*
 * Retags a downloaded MP3 using its download item. Title, genre, year, comment and track are read
 * from the file's current tag. The album is set from the item's getYid value, and the item's
 * channel title is used when the artist is empty. The thumbnail is loaded as the cover, and a
 * fresh ID3v2.4 tag replaces the old one. Every exception is caught and printed, so when a step
 * fails before the write the file is left unchanged.
 */
package tagger;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.seldanix.evreni.abb.backend.downloader.items.yt.YtAudioDownloadItem;
import com.seldanix.evreni.abb.utils.GlideApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class TaggerUtils {

    public static void tag(Context context, File file, YtAudioDownloadItem downloadItem) {
        try {
            MP3File mp3 = (MP3File) AudioFileIO.read(file);

            if (mp3 != null) {
                Tag tag = mp3.getTagOrCreateDefault();

                Log.d("tagger", downloadItem.getYid());

                // getTagOrCreateDefault ensures a tag exists, and each value is trimmed, so
                // whitespace-only values count as empty in the checks below.
                String title = tag.getFirst(FieldKey.TITLE).trim();
                String artist = tag.getFirst(FieldKey.ARTIST).trim();
                String album = downloadItem.getYid().trim();
                String genre = tag.getFirst(FieldKey.GENRE).trim();
                String publishingYear = tag.getFirst(FieldKey.YEAR).trim();
                String comment = tag.getFirst(FieldKey.COMMENT).trim();
                String track = tag.getFirst(FieldKey.TRACK).trim();

                if (artist.length() <= 0) {
                    artist = downloadItem.channelTitle;
                }

                // The Glide load is synchronous: get() blocks the calling thread until the
                // thumbnail is loaded or fails, and a failure ends up in the outer catch.
                Bitmap cover = GlideApp.with(context).asBitmap().load(downloadItem.getThumbnail()).submit().get();

                ID3v24Tag newTag = new ID3v24Tag();

                if (title.length() > 0)
                    newTag.setField(FieldKey.TITLE, title);

                if (album.length() > 0)
                    newTag.setField(FieldKey.ALBUM, album);

                // The null check matters here because the channel-title fallback is not trimmed or
                // checked before use.
                if (artist != null && artist.length() > 0)
                    newTag.addField(FieldKey.ARTIST, artist);

                if (genre.length() > 0)
                    newTag.addField(FieldKey.GENRE, genre);

                if (publishingYear.length() > 0)
                    newTag.setField(FieldKey.YEAR, publishingYear);

                if (track.length() > 0)
                    newTag.setField(FieldKey.TRACK, track);

                if (comment.length() > 0)
                    newTag.setField(FieldKey.COMMENT, comment);


                if (cover != null) {
                    // The download id in the name gives each item its own temporary file, so
                    // tagging separate downloads does not share one file.
                    File tmpFile = new File(context.getExternalFilesDir(null) + "tmp-" + downloadItem.getId() + ".jpeg");

                    FileOutputStream fileOutputStream;

                    try {
                        fileOutputStream = new FileOutputStream(tmpFile);
                        // The cover is compressed at the highest JPEG quality before
                        // ArtworkFactory reads it back from the file.
                        cover.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();

                        Artwork artwork = ArtworkFactory.createArtworkFromFile(tmpFile);
                        newTag.setField(artwork);

                        if (tmpFile.delete()) {
                            Log.d("tagger", "temp has been deleted.");
                        } else {
                            Log.d("tagger", "temp could not be deleted.");
                        }
                    } catch (IOException | FieldDataInvalidException e) {
                        e.printStackTrace();
                    }
                }

                // Replaces the whole tag, so only the frames set above survive the write.
                mp3.setTag(newTag);
                AudioFileIO.write(mp3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
