/*
 * Shows an MP3's tag in editable field views and writes the edited values back as a new ID3v2.4
 * tag. loadTag reads the file named by the inherited filePath into the mp3 field and fills the
 * views from it. save reads the views back, builds the tag, writes the file, asks the media
 * scanner to re-index it and closes the activity. The mp3 field links the two: it stays null when
 * reading failed, and save then does nothing. The reset button clears the views and runs loadTag
 * again, and the cover view can push a new bitmap in through setBitmap.
 */
package tagger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import tagger.views.TagEditCoverArt;
import tagger.views.TagEditLayout;

public class TagID3V24Fragment extends TagFragment {
    /**
     * Log tag for every message this fragment writes.
     */
    public final static String TAG = "TagID3V24Fragment";

    private Button btnSave;
    private Button btnReset;
    private TagEditCoverArt layoutCoverArt;
    private TagEditLayout layoutTitle;
    private TagEditLayout layoutArtists;
    private TagEditLayout layoutAlbum;
    private TagEditLayout layoutPublishingYear;
    private TagEditLayout layoutGenres;
    private TagEditLayout layoutTrack;
    private TagEditLayout layoutComment;

    /**
     * File read by the latest loadTag and written by save; null when that read failed or was never
     * done.
     */
    private MP3File mp3;

    public TagID3V24Fragment() {
    }

    /**
     * The path goes into the argument bundle because Android restores fragment arguments when it
     * re-creates a fragment.
     */
    public static TagID3V24Fragment newInstance(String filePath) {
        TagID3V24Fragment fragment = new TagID3V24Fragment();

        Bundle args = new Bundle();
        args.putString("ARG_FILE_PATH", filePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_id3_v24, container, false);

        this.layoutCoverArt = view.findViewById(R.id.layoutCoverArt);
        this.layoutTitle = view.findViewById(R.id.layoutTitle);
        this.layoutArtists = view.findViewById(R.id.layoutArtists);
        this.layoutAlbum = view.findViewById(R.id.layoutAlbum);
        this.layoutPublishingYear = view.findViewById(R.id.layoutPublishingYear);
        this.layoutGenres = view.findViewById(R.id.layoutGenres);
        this.layoutTrack = view.findViewById(R.id.layoutTrack);
        this.layoutComment = view.findViewById(R.id.layoutComment);
        this.btnReset = view.findViewById(R.id.btnReset);
        this.btnSave = view.findViewById(R.id.btnSave);

        // Registers this fragment with the cover view so that view can call back into it.
        this.layoutCoverArt.setTagFragment(this);

        btnSave.setOnClickListener(v -> save());

        // Every layout is reset before loadTag runs, because loadTag only adds items to the
        // layouts and does not clear them.
        this.btnReset.setOnClickListener(v -> {
            layoutCoverArt.reset();
            layoutTitle.reset();
            layoutArtists.reset();
            layoutAlbum.reset();
            layoutPublishingYear.reset();
            layoutGenres.reset();
            layoutCoverArt.reset();
            layoutTrack.reset();
            layoutComment.reset();
            
            loadTag();
        });

        loadTag();

        return view;
    }

    private void loadTag() {
        File file = new File(filePath);

        // Cleared first so that a failed reload cannot leave the previous file loaded for save to
        // overwrite.
        mp3 = null;

        try {
            mp3 = (MP3File) AudioFileIO.read(file);

            if (mp3 != null) {
                // Even a file with no tag yields an empty default tag here, so the getAll and
                // getFirst calls below have something to read.
                Tag tag = mp3.getTagOrCreateDefault();

                List<String> artists = tag.getAll(FieldKey.ARTIST);

                // A file with no artist still gets one empty item, so the layout always has a row
                // to edit; genres below follow the same rule.
                if (artists.size() > 0) {
                    for (String item : artists) {
                        layoutArtists.addItem(item);
                    }
                } else {
                    layoutArtists.addItem("");
                }

                List<String> genres = tag.getAll(FieldKey.GENRE);

                if (genres.size() > 0) {
                    for (String item : genres) {
                        layoutGenres.addItem(item);
                    }
                } else {
                    layoutGenres.addItem("");
                }

                layoutTitle.addItem(tag.getFirst(FieldKey.TITLE));
                layoutAlbum.addItem(tag.getFirst(FieldKey.ALBUM));
                layoutPublishingYear.addItem(tag.getFirst(FieldKey.YEAR));
                layoutTrack.addItem(tag.getFirst(FieldKey.TRACK));
                layoutComment.addItem(tag.getFirst(FieldKey.COMMENT));

                // Any failure on this path, such as a missing artwork frame or bytes that
                // BitmapFactory cannot decode, is caught below and the app icon is shown instead.
                try {
                    Artwork artwork = tag.getFirstArtwork();
                    byte[] data = artwork.getBinaryData();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap newBitmap = bitmap;

                    // If either side is over 1000 px, the cover is scaled in proportion so that
                    // its longer side is 1000 px: a 1200x800 cover becomes 1000x667.
                    boolean isBitmapTooBig = (bitmap.getWidth() > 1000 | bitmap.getHeight() > 1000);

                    if (isBitmapTooBig) {
                        float scale = 1000f / Math.max(bitmap.getWidth(), bitmap.getHeight());
                        // Passing false skips bilinear filtering, so the scaled cover uses
                        // nearest-neighbour sampling.
                        newBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                                Math.round(bitmap.getHeight() * scale), false);
                    }

                    layoutCoverArt.setBitmap(newBitmap);
                } catch (Exception e) {
                    layoutCoverArt.setDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                }
            }
        } catch (CannotReadException | TagException | IOException | ReadOnlyFileException | InvalidAudioFrameException e) {
            // Read errors are only logged: the views stay empty and mp3 stays null, so save does
            // nothing.
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    private void save() {
        if (mp3 != null) {
            // A fresh tag is built rather than editing the loaded one, so setTag below drops every
            // frame the form does not cover.
            ID3v24Tag tag = new ID3v24Tag();

            String publishingYear = layoutPublishingYear.getFirstValue();
            String title = layoutTitle.getFirstValue();
            ArrayList<String> artists = layoutArtists.getValues();
            ArrayList<String> genres = layoutGenres.getValues();
            String album = layoutAlbum.getFirstValue();
            String track = layoutTrack.getFirstValue();
            String comment = layoutComment.getFirstValue();
            Bitmap cover = layoutCoverArt.getCover();

            try {
                // Empty or null values are skipped, so clearing a field in the form removes that
                // frame from the file.
                if (publishingYear != null && publishingYear.length() > 0)
                    tag.setField(FieldKey.YEAR, publishingYear);

                if (title != null && title.length() > 0)
                    tag.setField(FieldKey.TITLE, title);

                if (album != null && album.length() > 0)
                    tag.setField(FieldKey.ALBUM, album);

                // Each non-empty artist becomes its own frame value through addField, whereas
                // setField keeps a single value for the one-value fields.
                for (String artist : artists) {
                    if (artist != null && artist.length() > 0)
                        tag.addField(FieldKey.ARTIST, artist);
                }

                for (String genre : genres) {
                    if (genre != null && genre.length() > 0)
                        tag.addField(FieldKey.GENRE, genre);
                }

                if (track != null && track.length() > 0)
                    tag.setField(FieldKey.TRACK, track);

                if (comment != null && comment.length() > 0)
                    tag.setField(FieldKey.COMMENT, comment);

                if (cover != null) {
                    if (getActivity() != null) {
                        // The cover goes through a JPEG file at quality 90 because ArtworkFactory
                        // builds artwork from a file.
                        File file = new File(getActivity().getExternalFilesDir(null) + "tmp.jpeg");

                        FileOutputStream fileOutputStream;

                        try {
                            fileOutputStream = new FileOutputStream(file);
                            cover.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                            fileOutputStream.close();

                            Artwork artwork = ArtworkFactory.createArtworkFromFile(file);

                            tag.setField(artwork);
                        } catch (IOException | FieldDataInvalidException e) {
                            // A cover failure is only printed; the tag is still written, just
                            // without artwork.
                            e.printStackTrace();
                        }

                        // Runs whether or not the cover step worked, so the temporary JPEG is
                        // removed either way.
                        file.delete();
                    }
                }
            } catch (FieldDataInvalidException e) {
                // Any invalid field value aborts the save before anything is written, leaving the
                // file on disk unchanged.
                e.printStackTrace();

                Toast.makeText(getActivity(), "Something went wrong while tagging.",
                        Toast.LENGTH_SHORT).show();

                return;
            }

            mp3.setTag(tag);

            try {
                AudioFileIO.write(mp3);

                if (getActivity() != null && mp3.getFile() != null) {
                    String[] paths = new String[]{mp3.getFile().getAbsolutePath()};

                    // Before KitKat a media-mounted broadcast is sent for the file's path; later
                    // versions scan just this file through MediaScannerConnection, whose callback
                    // only logs.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + paths[0])));
                        Log.d(TAG, "save: media scanner broadcast sent.");
                    } else {
                        MediaScannerConnection.scanFile(getActivity(), paths, null,
                                (path, uri) -> Log.d(TAG, "save: media scanner completed."));
                    }
                }
            } catch (CannotWriteException e) {
                Toast.makeText(getActivity(), "Something went wrong while saving.",
                        Toast.LENGTH_SHORT).show();

                return;
            }

            // Reached only after a successful write, and then the host activity is closed.
            Toast.makeText(getActivity(), "Tag is saved successfully!",
                    Toast.LENGTH_LONG).show();

            getActivity().finish();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        layoutCoverArt.setBitmap(bitmap);
    }
}
