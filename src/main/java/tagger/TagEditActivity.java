/*
 * Goes through permission, song choice and editor in order: onCreate asks for storage access, and
 * once it is granted, open either shows the editor for the path in the extra or starts the system
 * picker. A picked content Uri is turned into a file path by MediaQuery.Data and then shown the
 * same way. showEditor adds the editor fragment under TagID3V24Fragment.TAG, and onActivityResult
 * finds it by that tag to pass in a cropped cover.
 */
package tagger;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.seldanix.evreni.abb.utils.PermissionHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hosts the tag editor for the song in the "filePath" extra. Started without it, it first lets
 * the user pick a song from the device's audio. Cropped covers come back here and go to the
 * editor.
 */
public class TagEditActivity extends FragmentActivity {
    /**
     * The two request codes differ, so the permission answer and the pick result are never mixed
     * up with each other or with the crop request.
     */
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 1;
    private static final int PICK_SONG_REQUEST_CODE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its editor back from the fragment manager.
        if (savedInstanceState == null && PermissionHelper.checkStoragePermissions(this, STORAGE_PERMISSIONS_REQUEST_CODE))
            open();
    }

    private void open() {
        String filePath = getIntent().getStringExtra("filePath");

        if (filePath == null || filePath.length() == 0) {
            // The picker's result arrives in onActivityResult under PICK_SONG_REQUEST_CODE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PICK_SONG_REQUEST_CODE);
        } else {
            showEditor(filePath);
        }
    }

    /**
     * Only MP3 files have an editor (ID3v2.4); any other file closes the screen.
     */
    private void showEditor(String filePath) {
        // The extension check ignores case, so "Song.MP3" is accepted.
        if (!filePath.toLowerCase().endsWith(".mp3")) {
            Toast.makeText(this, "Only MP3 files can be tagged.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // replace swaps out any editor already shown, and the tag lets onActivityResult find this
        // fragment again.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, TagID3V24Fragment.newInstance(filePath), TagID3V24Fragment.TAG)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == STORAGE_PERMISSIONS_REQUEST_CODE) {
            for (int grantResult : grantResults) {
                // A single denied permission ends the screen, because the editor cannot work
                // without both.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Storage permission is needed to edit tags.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            open();
        }
    }

    /**
     * super runs first so that results of requests the editor started reach it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_SONG_REQUEST_CODE) {
            String filePath = null;
            // A cancelled pick or an empty result leaves filePath null and closes the screen.
            if (resultCode == RESULT_OK && data != null && data.getData() != null)
                filePath = MediaQuery.Data(this, ContentUris.parseId(data.getData()));

            if (filePath != null) {
                showEditor(filePath);
            } else {
                finish();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The editor is looked up by the tag showEditor gave it; it can be absent, and
                // then the cover is dropped.
                TagFragment tagFragment = (TagFragment) getSupportFragmentManager().findFragmentByTag(TagID3V24Fragment.TAG);

                try (InputStream inputStream = getContentResolver().openInputStream(CropImage.getActivityResult(data).getUri())) {
                    // decodeStream returns null for data that is not an image, and such a result
                    // is ignored.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    if (tagFragment != null && bitmap != null)
                        tagFragment.setBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "The image could not be cropped.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
