/*
 * Tests the details page for a finished picture. finished marks the picture FINISHED at 100, saves
 * it and launches the page through PicDetailsActivity.launch from a plain activity, so the intent
 * matches the app's. A dialog is answered by tapping its opening button and then the chosen view
 * in the latest dialog, idling after each tap. Tests cover the enlarged image and the next
 * picture, reset and delete confirmations, download permission, sharing through a chooser, and
 * closing when the id is missing or unknown.
 */
package com.project.cmpixel.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.project.cmpixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.utils.BitmapFiles;
import app.pixel.core.utils.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One caller per test instance; its shadow records the intents that launch starts.
     */
    private final AppCompatActivity subjects = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private PicDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(PicDetailsActivity.class, intent).setup().get();
    }

    /** A finished picture opened from the subject list as SubjectActivity opens it. */
    private PicDetailsActivity finished(int id) {
        PicInfo pic = PicRepository.getInstance().getPicInfo(id);
        pic.setStatus(PicInfo.PicTaskStatus.FINISHED);
        pic.setProgress(100);
        PicRepository.getInstance().save(pic);
        PicDetailsActivity.launch(subjects, pic.getFilePath(), pic.getStatus(), pic.getId(), 1, 0);
        return open(shadowOf(subjects).getNextStartedActivity());
    }

    /** A tap; ButterKnife takes the next one only after the main looper has run. */
    private void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void answer(PicDetailsActivity a, int button, int choice) {
        tap(a.findViewById(button));
        // The choice is looked up in the most recent dialog, so each answer must follow its own
        // button tap.
        tap(ShadowDialog.getLatestDialog().findViewById(choice));
    }

    @Test
    public void finishedPictureShowsAndNextOpensNextPicture() {
        PicDetailsActivity a = finished(101);
        Bitmap shown = ((BitmapDrawable) a.ivContentPic.getDrawable()).getBitmap();
        Bitmap source = BitmapLoader.load("party_cake.png");
        // The shown bitmap is larger than the source, but its centre pixel keeps the source
        // colour, so the image is scaled up rather than recoloured.
        assertTrue(shown.getWidth() > source.getWidth());
        assertEquals(source.getPixel(source.getWidth() / 2, source.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(app.getString(R.string.next_picture), a.btnGoOn.getText().toString());
        tap(a.btnGoOn);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("pic_id", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void resetOnYesClearsProgressAndOpensPainterOnNoChangesNothing() {
        PicDetailsActivity a = finished(101);
        // Answering no keeps the status and progress and starts nothing. Answering yes resets the
        // picture to START at 0, opens the painter on the same id and closes the page.
        answer(a, R.id.iv_reset, R.id.btn_no);
        PicInfo pic = PicRepository.getInstance().getPicInfo(101);
        assertEquals(PicInfo.PicTaskStatus.FINISHED, pic.getStatus());
        assertEquals(100, pic.getProgress());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
        answer(a, R.id.iv_reset, R.id.btn_yes);
        pic = PicRepository.getInstance().getPicInfo(101);
        assertEquals(0, pic.getProgress());
        assertEquals(PicInfo.PicTaskStatus.START, pic.getStatus());
        Intent painter = shadowOf(app).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), painter.getComponent().getClassName());
        assertEquals(101, painter.getIntExtra("pic_id", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteOnYesRemovesPictureAndCloses() {
        PicDetailsActivity a = finished(101);
        PicInfo pic = PicRepository.getInstance().getPicInfo(101);
        // The finished picture is in getMyWorks until the delete is confirmed.
        assertTrue(PicRepository.getInstance().getMyWorks().contains(pic));
        answer(a, R.id.iv_delete, R.id.btn_yes);
        assertFalse(PicRepository.getInstance().getMyWorks().contains(pic));
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadAsksForPermissionThenWritesAlbumFile() {
        PicDetailsActivity a = finished(101);
        // The first tap only requests WRITE_EXTERNAL_STORAGE and writes nothing; after granting,
        // the second tap saves under the picture's file name and shows save_pic_success.
        File saved = new File(BitmapFiles.getAlbumDir(app), "party_cake.png");
        tap(a.findViewById(R.id.iv_download));
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(saved.exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(a.findViewById(R.id.iv_download));
        assertTrue(saved.length() > 0);
        assertEquals(app.getString(R.string.save_pic_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PicDetailsActivity a = finished(101);
        tap(a.findViewById(R.id.iv_share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The stream behind the shared URI must give back shareFile's full length in one read,
            // byte for byte.
            byte[] sent = new byte[(int) a.shareFile.length()];
            assertEquals(sent.length, in.read(sent));
            assertArrayEquals(Files.readAllBytes(a.shareFile.toPath()), sent);
        }
    }

    @Test
    public void missingOrUnknownIdClosesPage() {
        PicInfo pic = PicRepository.getInstance().getPicInfo(101);
        // An intent with no id and one with the unknown id 999 must both finish during setup.
        Intent noId = new Intent(app, PicDetailsActivity.class).putExtra("file_path", pic.getFilePath())
                .putExtra("pic_status", "FINISHED");
        assertTrue(open(noId).isFinishing());
        PicDetailsActivity.launch(subjects, pic.getFilePath(), PicInfo.PicTaskStatus.FINISHED, 999, 1, 0);
        assertTrue(open(shadowOf(subjects).getNextStartedActivity()).isFinishing());
    }
}
