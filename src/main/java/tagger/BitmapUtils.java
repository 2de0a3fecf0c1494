/*
 * Writes a bitmap to a new PNG file in the cache folder and hands back a file Uri to it.
 */
package tagger;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Saves the bitmap as a PNG in the app's cache folder and returns its file Uri, which the
     * crop screen opens. Returns null when the file cannot be written.
     */
    public static Uri getImageUri(Context context, String name, Bitmap bitmap) {
        // The time in milliseconds makes each call's file name different, so a save does not
        // overwrite an earlier one with the same name.
        File file = new File(context.getCacheDir(), name + "-" + System.currentTimeMillis() + ".png");

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return Uri.fromFile(file);
    }
}
