package tagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarato.genericrv.GRView;
import com.seldanix.evreni.abb.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MediaStoreStandIn;
import tagger.choosers.BaseChooserFragment;
import tagger.views.TagEditLayout;

/**
 * The tag editor on real MP3 files under external storage, which the MediaStore stand-in indexes.
 * The editor needs no set-up of the app, so a plain Application runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagEditActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    private static File writeMp3(String name, String title, String artist, String album) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File file = new File(music, name);
        Files.copy(Paths.get("stubs/data/media/s001.mp3"), file.toPath());
        MP3File mp3 = (MP3File) AudioFileIO.read(file);
        ID3v23Tag tag = new ID3v23Tag();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        mp3.setTag(tag);
        mp3.commit();
        return file;
    }

    private static TagEditActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class)
                .putExtra("filePath", file.getPath());
        TagEditActivity activity = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loadsTitleAndArtistAndSavesAChangedTitleAsId3v24() throws Exception {
        File file = writeMp3("edit.mp3", "Old Title", "Some Artist", "Some Album");
        TagEditActivity activity = open(file);

        TagEditLayout layoutTitle = activity.findViewById(R.id.layoutTitle);
        assertEquals("Old Title", layoutTitle.getFirstValue());
        assertEquals(Arrays.asList("Some Artist"), ((TagEditLayout) activity.findViewById(R.id.layoutArtists)).getValues());

        ((EditText) layoutTitle.findViewById(R.id.etxtValue)).setText("New Title");
        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MP3File saved = (MP3File) AudioFileIO.read(file);
        assertTrue(saved.getID3v2Tag() instanceof ID3v24Tag);
        assertEquals("New Title", saved.getID3v2Tag().getFirst(FieldKey.TITLE));
        assertEquals("Some Artist", saved.getID3v2Tag().getFirst(FieldKey.ARTIST));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAFileTheUserPicksASongFirst() throws Exception {
        File file = writeMp3("picked.mp3", "Picked Title", "Some Artist", "Some Album");
        TagEditActivity activity = Robolectric.buildActivity(TagEditActivity.class).setup().get();

        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        long id;
        try (Cursor cursor = activity.getContentResolver().query(pick.getData(), new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(pick.getData(), id)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Picked Title", ((TagEditLayout) activity.findViewById(R.id.layoutTitle)).getFirstValue());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryImageIsCroppedToASquareAndSavedAsTheCover() throws Exception {
        File file = writeMp3("cover.mp3", "Title", "Some Artist", "Some Album");
        TagEditActivity activity = open(file);

        activity.findViewById(R.id.btnGallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/data/img/banner.png"))));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        cropScreen.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        byte[] cover = AudioFileIO.read(file).getTag().getFirstArtwork().getBinaryData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void albumChooserListsLocalAlbumsAndSearchNarrowsThem() throws Exception {
        File file = writeMp3("one.mp3", "One", "Artist A", "Blue Train");
        writeMp3("two.mp3", "Two", "Artist B", "Kind of Blue");
        writeMp3("three.mp3", "Three", "Artist C", "Giant Steps");
        TagEditActivity activity = open(file);

        TagEditLayout layoutAlbum = activity.findViewById(R.id.layoutAlbum);
        layoutAlbum.findViewById(R.id.btnSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseChooserFragment<?> chooser = (BaseChooserFragment<?>) activity.getSupportFragmentManager()
                .findFragmentByTag("BaseChooserFragment");
        GRView<?> grView = chooser.requireView().findViewById(R.id.grView);
        assertEquals(Arrays.asList("Blue Train", "Giant Steps", "Kind of Blue"), albumsShown(grView));

        ((EditText) chooser.requireView().findViewById(R.id.eTxtSearch)).setText("blue");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Blue Train", "Kind of Blue"), albumsShown(grView));

        grView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kind of Blue", layoutAlbum.getFirstValue());
    }

    private static List<String> albumsShown(GRView<?> grView) {
        grView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grView.layout(0, 0, 1000, 2000);
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < grView.getChildCount(); i++)
            albums.add(((TextView) grView.getChildAt(i).findViewById(R.id.txtAlbum)).getText().toString());
        return albums;
    }
}
