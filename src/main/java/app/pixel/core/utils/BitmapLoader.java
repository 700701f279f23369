/*
 * Gets picture images, from app files first and the assets catalog second, and reshapes them:
 * nearest-neighbour enlarging, a greyscale preview, and a copy into the album folder through
 * BitmapFiles. Every enlargement uses a whole factor, so each picture pixel becomes a square
 * block.
 */
package app.pixel.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import app.pixel.core.manager.ServiceHub;

import common.lib.utils.GalleryUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * A picture's image from files/pictures, or from the catalog in assets when it was not copied
     * there yet. Null when neither has it.
     */
    public static Bitmap load(String fileName) {
        if (fileName == null) {
            return null;
        }
        Context context = ServiceHub.getContext();
        File file = new File(context.getFilesDir(), "pictures/" + fileName);
        // A copy in files/pictures wins over the asset with the same name.
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        try (InputStream in = context.getAssets().open("pictures/" + fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset throws IOException, which becomes null here.
            return null;
        }
    }

    /**
     * Shows the picture's image enlarged without smoothing, so its cells stay sharp.
     */
    public static void load(ImageView imageView, String fileName) {
        Bitmap bitmap = load(fileName);
        if (bitmap != null) {
            // Aims at about 256 px: a 16-wide picture gets factor 16, and above 256 px the factor
            // 0 is raised to 1. A null image leaves the view unchanged.
            imageView.setImageBitmap(scale(bitmap, Math.max(1, 256 / Math.max(bitmap.getWidth(), bitmap.getHeight()))));
        }
    }

    public static Bitmap decode(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Enlarges the bitmap factor times with nearest-neighbour sampling; a factor below 1 counts
     * as 1.
     */
    public static Bitmap scale(Bitmap bitmap, int factor) {
        factor = Math.max(1, factor);
        // Filtering is off to keep hard cell edges; for example 20 x 10 at factor 3 becomes 60 x
        // 30.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * factor, bitmap.getHeight() * factor, false);
    }

    /**
     * The greyscale form of a picture that is not finished yet.
     */
    public static Bitmap toUnfinishedPreview(Bitmap bitmap) {
        // Draws into a new bitmap, so the source keeps its colours; saturation 0 turns each pixel
        // grey and keeps its alpha.
        Bitmap preview = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(preview).drawBitmap(bitmap, 0, 0, paint);
        return preview;
    }

    /**
     * Saves the bitmap into the album folder under the name of path, as a PNG, and has it
     * scanned. Null when it could not be written.
     */
    public static File saveToAlbum(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir = BitmapFiles.getAlbumDir(context);
        // Only the last path segment is used: a/b/pic.png is saved as pic.png, replacing any file
        // of that name.
        String name = new File(path).getName();
        BitmapFiles.save(dir.getAbsolutePath(), name, bitmap);
        File file = new File(dir, name);
        // BitmapFiles.save reports no failure, so the presence of the file is the success test.
        if (!file.exists()) {
            return null;
        }
        GalleryUtils.scanFile(context, file.getAbsolutePath());
        return file;
    }
}
