/*
 * Exercises the tag editor against a real MP3 that setUp writes into public Music storage before
 * every test and that tests re-read with jaudiotagger to check or change. Helpers open the editor
 * through the app's own rows, wait for chooser fragments by tag and give their RecyclerView a
 * layout pass before reading or tapping rows. Picked images are fed through CropImageActivity by
 * hand and its result is handed back to the editor. StandInServer is started in setUp, stopped by
 * offline() and always restarted by the test that calls it.
 */
package tagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seldanix.evreni.abb.AppStart;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.fragments.HomeFragment;
import com.seldanix.evreni.abb.ui.fragments.LibraryFragment;
import com.seldanix.evreni.abb.ui.fragments.MusicListFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.MediaStoreStandIn;
import stubs.StandInServer;
import tagger.choosers.BaseChooserFragment;
import tagger.views.TagEditLayout;

/**
 * The tag editor as the user reaches it from the start: the library's song rows (audio button and
 * menu) and the home "ID3 Tag Editor" button, on real MP3 files under external storage that the
 * MediaStore stand-in indexes; the web cover sources come from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagEditActivityTest {
    /**
     * The fixture file written anew by setUp before each test.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Registers MediaStoreStandIn under the "media" authority, so the app's MediaStore queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "Morning Light" is s001 in the stand-in's catalogue, so the web searches find it.
        song = writeMp3("light.mp3", "Morning Light", "Mornings", "Ambient", "Blue Harbor", "Kite Avenue");
        // A second pass adds what writeMp3 leaves out. loadsEveryFieldAndTheCover expects these
        // values and the cover at 500 by 500.
        MP3File mp3 = (MP3File) AudioFileIO.read(song);
        Tag tag = mp3.getTag();
        // addField keeps "Ambient" and appends, so the genres become Ambient then Folk.
        tag.addField(FieldKey.GENRE, "Folk");
        tag.setField(FieldKey.YEAR, "2019");
        tag.setField(FieldKey.TRACK, "3");
        tag.setField(FieldKey.COMMENT, "first take");
        tag.setField(ArtworkFactory.createArtworkFromFile(new File("stubs/data/img/r5-front.jpg")));
        mp3.commit();
    }

    /**
     * Copies the s001.mp3 audio under the given name and replaces its tag with a fresh ID3v2.3
     * tag. Files.copy throws FileAlreadyExistsException if a file of that name is already there.
     */
    private static File writeMp3(String name, String title, String album, String genre, String... artists) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The result is ignored, since mkdirs returns false when the folder already exists.
        music.mkdirs();
        File file = new File(music, name);
        Files.copy(Paths.get("stubs/data/media/s001.mp3"), file.toPath());
        MP3File mp3 = (MP3File) AudioFileIO.read(file);
        ID3v23Tag tag = new ID3v23Tag();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        // One ARTIST field per argument, so the varargs order is the order the editor lists them.
        for (String artist : artists) tag.addField(FieldKey.ARTIST, artist);
        mp3.setTag(tag);
        mp3.commit();
        return file;
    }

    /**
     * From the start: Library, "All musics", then the song's row; returns that row.
     */
    private static View libraryRow(Activity music, String title) {
        music.findViewById(R.id.Tab3).performClick();
        LibraryFragment library = AppStart.awaitScreen(music, LibraryFragment.class);
        library.getView().findViewById(R.id.btnAllMusics).performClick();
        MusicListFragment songs = AppStart.awaitScreen(music, MusicListFragment.class);
        RecyclerView list = songs.getView().findViewById(R.id.recyclerView);
        // Waits until the list holds at least one song before looking up the row.
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return AppStart.row(list, title);
    }

    /**
     * Opens the editor for the song through its row's audio button.
     */
    private static TagEditActivity openEditor(String title) {
        Activity music = AppStart.launch();
        libraryRow(music, title).findViewById(R.id.btnAudio).performClick();
        // The audio button only starts the editor; AppStart.start builds it from the Intent it
        // sent, and the 100 ms idle lets it load the tag.
        TagEditActivity editor = (TagEditActivity) AppStart.start(AppStart.awaitStarted(music));
        AppStart.idleFor(Duration.ofMillis(100));
        return editor;
    }

    private static TagEditLayout layout(Activity editor, int id) {
        return editor.findViewById(id);
    }

    private static List<Integer> coverSize(Activity editor) {
        // Assumes the cover view holds a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgCoverArt)).getDrawable()).getBitmap();
        return Arrays.asList(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Runs the crop screen the editor started (waiting for it while images load), taps "Crop" and
     * hands its result back to the editor.
     */
    private static void crop(Activity editor) {
        Intent crop = AppStart.awaitStarted(editor);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the crop screen's root is taken as its Crop button, so reordering that layout
        // breaks this helper.
        cropScreen.getChildAt(1).performClick();
        // The original Intent is passed back with the cropper's code and data, so the editor gets
        // the result for the request it made.
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppStart.idleFor(Duration.ofMillis(100));
    }

    private static BaseChooserFragment<?> chooser(TagEditActivity editor, String tag) {
        // Waits for both the fragment and rows in its grView; requireView would throw while the
        // fragment has no view yet.
        AppStart.idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((RecyclerView) editor.getSupportFragmentManager().findFragmentByTag(tag).requireView()
                .findViewById(R.id.grView)).getAdapter().getItemCount() > 0);
        return (BaseChooserFragment<?>) editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The texts of the chooser's list rows, after a layout pass.
     */
    private static List<String> rows(BaseChooserFragment<?> chooser) {
        RecyclerView grView = chooser.requireView().findViewById(R.id.grView);
        // An exact 1000 by 4000 measure and layout makes the RecyclerView bind its items as child
        // views; without it there are no children to read.
        grView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grView.layout(0, 0, 1000, 4000);
        return AppStart.texts(grView);
    }

    /**
     * Taps the chooser's row that shows the text (the first row for null).
     */
    private static void tap(BaseChooserFragment<?> chooser, String text) {
        // Called only for its layout pass.
        rows(chooser);
        RecyclerView grView = chooser.requireView().findViewById(R.id.grView);
        for (int i = 0; i < grView.getChildCount(); i++) {
            // A null text matches the first visible child.
            if (text == null || AppStart.texts(grView.getChildAt(i)).contains(text)) {
                grView.getChildAt(i).performClick();
                AppStart.idleFor(Duration.ofMillis(100));
                return;
            }
        }
        // Only visible children are searched, so a row outside the 4000 px layout fails here too.
        throw new AssertionError("No row shows " + text);
    }

    @Test
    public void opensFromASongsAudioButtonAndMenuAndFromTheHomeButton() throws Exception {
        Activity music = AppStart.launch();
        HomeFragment home = AppStart.awaitScreen(music, HomeFragment.class);
        AppStart.row(home.getView().findViewById(R.id.recyclerView), "ID3 Tag Editor").performClick();
        Intent fromHome = AppStart.awaitStarted(music);
        // From the home button no file path is given, so the editor first starts an ACTION_PICK.
        assertNull(fromHome.getStringExtra("filePath"));
        TagEditActivity picker = (TagEditActivity) AppStart.start(fromHome);
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        long id;
        // Looks up the fixture's id by its path in MediaStoreStandIn and answers the pick with
        // that content Uri. If no row matches, moveToFirst's false result is ignored and getLong
        // fails.
        try (Cursor cursor = picker.getContentResolver().query(pick.getData(), new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{song.getPath()}, null)) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(pick.getData(), id)));
        AppStart.idleFor(Duration.ofMillis(100));
        assertEquals("Morning Light", layout(picker, R.id.layoutTitle).getFirstValue());

        View row = libraryRow(music, "Morning Light");
        row.findViewById(R.id.btnAudio).performClick();
        assertEquals(song.getPath(), AppStart.awaitStarted(music).getStringExtra("filePath"));

        // The popup is driven through its shadow's listener, as if the tag-edit item had been
        // chosen.
        row.findViewById(R.id.imgAction).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_song_tag_edit));
        Intent fromMenu = AppStart.awaitStarted(music);
        assertEquals(song.getPath(), fromMenu.getStringExtra("filePath"));
        TagEditActivity editor = (TagEditActivity) AppStart.start(fromMenu);
        AppStart.idleFor(Duration.ofMillis(100));
        assertEquals("Morning Light", layout(editor, R.id.layoutTitle).getFirstValue());
    }

    @Test
    public void loadsEveryFieldAndTheCover() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");

        assertEquals("Morning Light", layout(editor, R.id.layoutTitle).getFirstValue());
        assertEquals("Mornings", layout(editor, R.id.layoutAlbum).getFirstValue());
        assertEquals(Arrays.asList("Blue Harbor", "Kite Avenue"), layout(editor, R.id.layoutArtists).getValues());
        assertEquals(Arrays.asList("Ambient", "Folk"), layout(editor, R.id.layoutGenres).getValues());
        assertEquals("2019", layout(editor, R.id.layoutPublishingYear).getFirstValue());
        assertEquals("3", layout(editor, R.id.layoutTrack).getFirstValue());
        assertEquals("first take", layout(editor, R.id.layoutComment).getFirstValue());
        assertEquals(Arrays.asList(500, 500), coverSize(editor));

        // A cover over 1000 px is scaled down in proportion.
        File wide = new File(editor.getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MP3File mp3 = (MP3File) AudioFileIO.read(song);
        // The old artwork is deleted first, so the wide image is the only one.
        mp3.getTag().deleteArtworkField();
        mp3.getTag().setField(ArtworkFactory.createArtworkFromFile(wide));
        mp3.commit();
        // Reset re-reads the file, so the editor shows the new cover. 1200 by 600 scales to a long
        // side of 1000, giving 1000 by 500 at the same 2:1 ratio.
        editor.findViewById(R.id.btnReset).performClick();
        assertEquals(Arrays.asList(1000, 500), coverSize(editor));
    }

    @Test
    public void rowsAreAddedAndRemovedNumbersOnlyInYearAndTrackAndResetReloads() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");

        for (int id : new int[]{R.id.layoutArtists, R.id.layoutGenres}) {
            TagEditLayout layout = layout(editor, id);
            ViewGroup rows = layout.findViewById(R.id.layoutItemContainer);
            layout.findViewById(R.id.btnAdd).performClick();
            // Add puts a third row after Blue Harbor and Kite Avenue (or Ambient and Folk), which
            // is then filled with "Third".
            assertEquals(3, rows.getChildCount());
            ((EditText) rows.getChildAt(2).findViewById(R.id.etxtValue)).setText("Third");
            rows.getChildAt(0).findViewById(R.id.btnRemove).performClick();
            // Removing row 0 leaves three rows, so the first row stays. Removing row 1 then drops
            // the second original value, leaving the first value and "Third".
            assertEquals(3, rows.getChildCount());
            rows.getChildAt(1).findViewById(R.id.btnRemove).performClick();
            assertEquals(2, rows.getChildCount());
        }
        assertEquals(Arrays.asList("Blue Harbor", "Third"), layout(editor, R.id.layoutArtists).getValues());
        assertEquals(Arrays.asList("Ambient", "Third"), layout(editor, R.id.layoutGenres).getValues());

        for (int id : new int[]{R.id.layoutPublishingYear, R.id.layoutTrack, R.id.layoutTitle}) {
            EditText field = layout(editor, id).findViewById(R.id.etxtValue);
            // The field is cleared and focused so that the key events below reach it.
            field.setText("");
            field.requestFocus();
            for (int key : new int[]{KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_7}) {
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            // X then 7 is typed: year and track keep only the digit "7", while the title takes
            // both, giving "x7".
            assertEquals(id == R.id.layoutTitle ? "x7" : "7", field.getText().toString());
        }

        // Reset reloads from the file, undoing every unsaved edit above.
        editor.findViewById(R.id.btnReset).performClick();
        assertEquals("Morning Light", layout(editor, R.id.layoutTitle).getFirstValue());
        assertEquals("2019", layout(editor, R.id.layoutPublishingYear).getFirstValue());
        assertEquals(Arrays.asList("Blue Harbor", "Kite Avenue"), layout(editor, R.id.layoutArtists).getValues());
        assertEquals(Arrays.asList("Ambient", "Folk"), layout(editor, R.id.layoutGenres).getValues());
    }

    @Test
    public void albumArtistAndGenreComeFromLocalChoosersWhoseSearchNarrowsThem() throws Exception {
        // Two more songs give the local choosers more albums, artists and genres to search
        // through.
        writeMp3("two.mp3", "Two", "Kind of Blue", "Jazz", "Miles Blue");
        writeMp3("three.mp3", "Three", "Giant Steps", "Blues", "John Steps");
        TagEditActivity editor = openEditor("Morning Light");

        // Each case is the field, the search text, the rows expected after it and the row to tap.
        // "steps" also matches a row showing the album's artist; "blue" matches regardless of
        // case; "jaz" leaves out Blues.
        Object[][] cases = {
                {R.id.layoutAlbum, "steps", Arrays.asList("Giant Steps", "Artist: John Steps"), "Giant Steps"},
                {R.id.layoutArtists, "blue", Arrays.asList("Blue Harbor", "Miles Blue"), "Miles Blue"},
                {R.id.layoutGenres, "jaz", Arrays.asList("Jazz"), "Jazz"},
        };
        for (Object[] c : cases) {
            TagEditLayout layout = layout(editor, (int) c[0]);
            layout.findViewById(R.id.btnSelect).performClick();
            // All three local choosers are found under the same fragment tag.
            BaseChooserFragment<?> chooser = chooser(editor, "BaseChooserFragment");
            // Three items are listed before any search text is set.
            assertEquals(3, ((RecyclerView) chooser.requireView().findViewById(R.id.grView)).getAdapter().getItemCount());
            ((EditText) chooser.requireView().findViewById(R.id.eTxtSearch)).setText((String) c[1]);
            AppStart.idleFor(Duration.ofMillis(100));
            assertEquals(c[2], rows(chooser));
            tap(chooser, (String) c[3]);
            // A tapped row fills the field's first value.
            assertEquals(c[3], layout.getFirstValue());
        }
    }

    @Test
    public void coverFromTheGalleryAndFromTheCameraGoesThroughTheCropScreen() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");

        editor.findViewById(R.id.btnGallery).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result is a file Uri to banner.png, which then goes through the crop screen
        // and ends at 200 by 200.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/data/img/banner.png"))));
        crop(editor);
        assertEquals(Arrays.asList(200, 200), coverSize(editor));

        editor.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is a Bitmap in the "data" extra rather than a Uri; after cropping the
        // cover is 90 by 90.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeStream(new FileInputStream("stubs/data/img/s001-low.jpg"))));
        crop(editor);
        assertEquals(Arrays.asList(90, 90), coverSize(editor));
    }

    @Test
    public void coverFromTutubeAndFromMusicBrainzAndTheCoverArtArchiveGoesThroughTheCropScreen() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnYoutube).getVisibility());

        editor.findViewById(R.id.btnYoutube).performClick();
        BaseChooserFragment<?> songs = chooser(editor, "ChooseYoutubeSongFragment");
        // Two rows are listed for the YouTube song search; tapping one downloads its picture and
        // leads to the crop screen, ending at 360 by 360.
        assertEquals(Arrays.asList("Morning Light", "Blue Harbor"), rows(songs));
        tap(songs, "Morning Light");
        crop(editor);
        assertEquals(Arrays.asList(360, 360), coverSize(editor));

        editor.findViewById(R.id.btnWeb).performClick();
        BaseChooserFragment<?> releases = chooser(editor, "ChooseReleaseFragment");
        // The release list must hold "Harbor Songs" and "Mornings" but not "Kite Avenue EP".
        assertTrue(rows(releases).containsAll(Arrays.asList("Harbor Songs", "Mornings")));
        assertFalse(rows(releases).contains("Kite Avenue EP"));
        tap(releases, "Harbor Songs");
        BaseChooserFragment<?> images = chooser(editor, "ChooseImageFragment");
        // Picking a release opens the image chooser with two images, and the first is taken.
        assertEquals(2, ((RecyclerView) images.requireView().findViewById(R.id.grView)).getAdapter().getItemCount());
        tap(images, null);
        crop(editor);
        assertEquals(Arrays.asList(500, 500), coverSize(editor));
    }

    /**
     * MusicBrainz cannot parse a term with a colon: the chooser says so and shows its list again.
     */
    @Test
    public void aWebSearchThatFailsIsReportedAndEndsTheLoading() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");
        editor.findViewById(R.id.btnWeb).performClick();
        View releases = chooser(editor, "ChooseReleaseFragment").requireView();
        ((EditText) releases.findViewById(R.id.eTxtSearch)).setText("Intro: Dawn");
        releases.findViewById(R.id.btnDoneSearch).performClick();
        AppStart.idleUntil(() -> "No response.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress view is hidden and the list shows again.
        assertEquals(View.GONE, releases.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(View.VISIBLE, releases.findViewById(R.id.grView).getVisibility());
    }

    /**
     * Stops the stand-in server and empties Glide's disk cache, which holds the images the chooser
     * rows loaded, so that every download fails.
     */
    private static void offline(Activity editor) throws Exception {
        StandInServer.stop();
        // Glide's clearDiskCache must run off the main thread, so a worker runs it and join waits
        // for it to finish.
        Thread clear = new Thread(() -> Glide.get(editor).clearDiskCache());
        clear.start();
        clear.join();
    }

    /**
     * Its own sandbox (the stand-ins loaded anew), so it can stop its stand-in server: a chosen
     * cover then fails to download, and the progress dialog must go.
     */
    @Test
    @Config(instrumentedPackages = "stubs")
    public void aChosenCoverThatFailsToDownloadClosesTheProgressDialog() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");
        try {
            editor.findViewById(R.id.btnYoutube).performClick();
            BaseChooserFragment<?> songs = chooser(editor, "ChooseYoutubeSongFragment");
            // Going offline after the list has loaded makes only the download of the tapped song's
            // picture fail.
            offline(editor);
            tap(songs, "Morning Light");
            // The latest dialog is the progress dialog, which must close after the failed
            // download.
            AppStart.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

            // Restarted so that the release and image lists can load before the second offline
            // step.
            StandInServer.start();
            editor.findViewById(R.id.btnWeb).performClick();
            tap(chooser(editor, "ChooseReleaseFragment"), "Harbor Songs");
            BaseChooserFragment<?> images = chooser(editor, "ChooseImageFragment");
            offline(editor);
            tap(images, null);
            AppStart.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Other sandboxes may still build clients from the published addresses.
            StandInServer.start();
        }
    }

    @Test
    public void saveWritesAnId3v24TagWithTheCoverScansTheFileAndCloses() throws Exception {
        TagEditActivity editor = openEditor("Morning Light");

        ((EditText) layout(editor, R.id.layoutTitle).findViewById(R.id.etxtValue)).setText("Morning Light II");
        ((EditText) layout(editor, R.id.layoutTrack).findViewById(R.id.etxtValue)).setText("4");
        editor.findViewById(R.id.btnSave).performClick();
        AppStart.idleFor(Duration.ofMillis(100));

        MP3File saved = (MP3File) AudioFileIO.read(song);
        // Save writes an ID3v2.4 tag although the fixture carries ID3v2.3.
        assertTrue(saved.getID3v2Tag() instanceof ID3v24Tag);
        Tag tag = saved.getID3v2Tag();
        assertEquals("Morning Light II", tag.getFirst(FieldKey.TITLE));
        // Fields that were not edited keep their values, multiple artists and genres included.
        assertEquals(Arrays.asList("Blue Harbor", "Kite Avenue"), tag.getAll(FieldKey.ARTIST));
        assertEquals(Arrays.asList("Ambient", "Folk"), tag.getAll(FieldKey.GENRE));
        assertEquals("Mornings", tag.getFirst(FieldKey.ALBUM));
        assertEquals("2019", tag.getFirst(FieldKey.YEAR));
        assertEquals("4", tag.getFirst(FieldKey.TRACK));
        assertEquals("first take", tag.getFirst(FieldKey.COMMENT));
        byte[] cover = tag.getFirstArtwork().getBinaryData();
        // The cover is saved at the 500 px width the editor showed.
        assertEquals(500, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());
        // The media scanner was asked to scan the file and answered.
        assertTrue(ShadowLog.getLogsForTag(TagID3V24Fragment.TAG).stream()
                .anyMatch(log -> log.msg.equals("save: media scanner completed.")));
        // isFinishing shows the editor closed itself after saving.
        assertTrue(editor.isFinishing());
    }
}
