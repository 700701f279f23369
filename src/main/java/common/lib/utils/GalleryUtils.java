/*
 * Wraps MediaScannerConnection.scanFile for a single path. It passes no MIME type and no
 * completion callback, so nothing reports back when the scan ends.
 */
package common.lib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class GalleryUtils {

    private GalleryUtils() {
    }

    /**
     * Has the media scanner add the file to the device's gallery.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
