/*
 * Shares a file through a FileProvider content uri inside a system chooser, rather than through a
 * raw file path.
 */
package app.pixel.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sends files to other apps through the system share chooser.
 */
public final class ShareUtils {

    /** The FileProvider declared in the manifest (paths in res/xml/file_paths.xml). */
    public static final String AUTHORITY = "com.project.cmpixel.fileprovider";

    private ShareUtils() {
    }

    /**
     * Opens a chooser to send the image file; the receiver gets read access to its content uri.
     */
    public static void shareImage(File file, Activity activity) {
        // Null or missing input does nothing, and the caller gets no error.
        if (file == null || activity == null || !file.exists()) {
            return;
        }
        // FileProvider throws IllegalArgumentException when the file lies outside the configured
        // paths.
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        // The grant is set on the chooser as well, so it reaches the app picked from it.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(chooser);
    }
}
