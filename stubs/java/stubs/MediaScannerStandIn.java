/*
 * Calls the listener for each path before scanFile returns, on the caller's thread; the platform's
 * scanner calls back later, on another thread.
 */
package stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's media scanner behind MediaScannerConnection.scanFile. Robolectric's own
 * shadow only records the paths and never answers, so code that waits for the scan would wait
 * forever. This one has MediaStoreStandIn read each file again and then hands the callback the
 * file's content URI (null when the stand-in is not registered or the file is no media file), as
 * the platform does. Enable it with {@code @Config(shadows = MediaScannerStandIn.class)}.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Bundle result = context.getContentResolver().call(Uri.parse("content://media/external"),
                    MediaStoreStandIn.SCAN_FILE, path, null);
            String uri = result == null ? null : result.getString("uri");
            if (callback != null)
                callback.onScanCompleted(path, uri == null ? null : Uri.parse(uri));
        }
    }
}
