// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no
// registry serves. The crop screen: it decodes the source image, shows its centred square and, on
// "Crop", writes that square to the app's cache folder and returns the file's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap = null;
        if (source != null) {
            try (InputStream inputStream = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }

        // Always keeps the largest centred square: a 400×300 image gives side 300 at x 50, y 0.
        // The library lets the user move and resize the crop window before cropping.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);

        CropImageView cropImageView = new CropImageView(this);
        cropImageView.setImageBitmap(cropped);
        String guidelines = getIntent().getStringExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null)
            cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));

        Button btnCrop = new Button(this);
        btnCrop.setText("Crop");
        btnCrop.setOnClickListener(v -> crop());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(btnCrop);
        setContentView(layout);
    }

    private void crop() {
        // Saves PNG; the library's default output format is JPEG.
        File file = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".png");

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }

        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        finish();
    }
}
