/*
 * Writes bitmaps as PNG files, creating the folder first, and finds the album folder under the
 * public Pictures directory. Write failures are only printed, so callers check for the file
 * afterwards.
 */
package app.pixel.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapFiles {

    private BitmapFiles() {
    }

    /**
     * Writes the bitmap as a PNG named name into dir.
     */
    public static void save(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        // The result is not checked; a folder that already exists is fine.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // For PNG the quality value is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder of the device's pictures that saved images go to, made if missing.
     */
    public static File getAlbumDir(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CMPixel");
        dir.mkdirs();
        return dir;
    }
}
