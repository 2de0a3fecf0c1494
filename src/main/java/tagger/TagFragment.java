/*
 * Gives tag editor screens a file path and a way to pick a cover image. onCreate copies the path
 * from the arguments, the two request methods open the camera or a picker, and onActivityResult
 * turns what comes back into a Uri and opens the crop screen for it. The crop screen is started on
 * the host activity, so its result goes there and not back to this fragment. Subclasses receive
 * the final image only through setBitmap.
 */
package tagger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Base of the tag editor fragments. It reads the file path from the arguments and takes cover
 * images from the camera or the gallery; like the web sources, those go to the crop screen, whose
 * result the host activity hands to setBitmap.
 */
public abstract class TagFragment extends Fragment {
    /**
     * The two request codes tell onActivityResult which source answered; any other code yields no
     * Uri and so no crop.
     */
    private static final int CAMERA_PHOTO_REQUEST_CODE = 1;
    private static final int GALLERY_PHOTO_REQUEST_CODE = 2;

    protected String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or without that key, filePath stays null.
        if (getArguments() != null)
            filePath = getArguments().getString("ARG_FILE_PATH");
    }

    public abstract void setBitmap(Bitmap bitmap);

    public void requestCameraPhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_PHOTO_REQUEST_CODE);
    }

    public void requestGalleryPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_PHOTO_REQUEST_CODE);
    }

    /**
     * The camera returns a small bitmap in the "data" extra, which is saved to a Uri first; the
     * gallery returns the image's Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, or one that returns no intent, ends here without cropping.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        Uri uri = null;
        if (requestCode == CAMERA_PHOTO_REQUEST_CODE && data.getExtras() != null) {
            uri = BitmapUtils.getImageUri(requireContext(), "camera", (Bitmap) data.getExtras().get("data"));
        } else if (requestCode == GALLERY_PHOTO_REQUEST_CODE) {
            uri = data.getData();
        }

        if (uri != null)
            CropImage.activity(uri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(requireActivity());
    }
}
