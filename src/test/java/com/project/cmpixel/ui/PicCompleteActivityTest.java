/*
 * Covers the screen shown after a picture is finished. completeScreen sets up what the painting
 * screen leaves behind: the image cached as "temp" + picId, FINISHED status and the experience
 * reward. The level and exp read before the reward go into the launch intent. Tests check the
 * level-up animation frame by frame, tool collection, the next-picture button, album saving, how
 * long the cached image lives, and the wallpaper, which a WallpaperManager shadow captures instead
 * of applying.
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
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.project.cmpixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.exp.ExpServiceImpl;
import app.pixel.core.service.score.stats.ScoreStats;
import app.pixel.core.utils.BitmapFiles;
import app.pixel.core.utils.BitmapLoader;
import app.pixel.core.utils.HintPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PicCompleteActivityTest.Wallpaper.class)
public class PicCompleteActivityTest {

    /**
     * getInstance returns a bare instance, and setBitmap only keeps the bitmap for the test to
     * compare.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so it holds the most recent bitmap passed to any WallpaperManager in this JVM.
         */
        static Bitmap lastBitmap;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            lastBitmap = bitmap;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ScoreStats stats = ServiceHub.getInstance().getService(ScoreStats.class);

    /** Finishes the picture as PaintActivity does (cache image, reward) and opens the complete screen. */
    private PicCompleteActivity complete(int picId, boolean symmetry) {
        return completeScreen(picId, symmetry).get();
    }

    private ActivityController<PicCompleteActivity> completeScreen(int picId, boolean symmetry) {
        PicInfo pic = PicRepository.getInstance().getPicInfo(picId);
        BitmapFiles.save(app.getCacheDir().getAbsolutePath(), "temp" + picId, BitmapLoader.load(pic.getFileName()));
        // Read before onPicCompleted, so the screen can animate from the old values to the new
        // ones.
        int fromLevel = stats.getLevel(), fromExp = stats.getExp();
        pic.setStatus(PicInfo.PicTaskStatus.FINISHED);
        new ExpServiceImpl().onPicCompleted(pic);
        AppCompatActivity paint = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PicCompleteActivity.launch(paint, picId, fromLevel, fromExp, symmetry);
        Intent intent = shadowOf(paint).getNextStartedActivity();
        return Robolectric.buildActivity(PicCompleteActivity.class, intent).setup();
    }

    /**
     * Each frame is 50 ms of looper time; with the choreographer paused, animations move only
     * through these steps.
     */
    private void idle(int frames) {
        for (int i = 0; i < frames; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void levelUpShowsOldLevelThenNewAndBarEndsAtNewExp() {
        // Level 1 with 150 exp plus the 100 reward crosses 200. The screen first shows Lv.1 with
        // the bar past 150 of 200, then Lv.2 with max 400 and 150 + 100 − 200 = 50 carried over.
        stats.addExp(150);
        ShadowChoreographer.setPaused(true);
        PicCompleteActivity a = complete(101, false);
        assertEquals("Lv.1", a.tvLevelTxt.getText().toString());
        assertEquals("+100", a.tvExpUpNum.getText().toString());
        idle(20);
        assertEquals("Lv.1", a.tvLevelTxt.getText().toString());
        assertEquals(200, a.progressView.getMaxValue());
        assertTrue(a.progressView.getProgress() > 150);
        idle(40);
        assertEquals("Lv.2", a.tvLevelTxt.getText().toString());
        assertEquals(400, a.progressView.getMaxValue());
        assertEquals(50, a.progressView.getProgress());
        assertTrue(a.progressDone);
    }

    @Test
    public void leavingDuringTheLevelBadgeReplaysItOnReturn() {
        stats.addExp(150);
        ShadowChoreographer.setPaused(true);
        PicCompleteActivity a = complete(101, false);
        // Pauses during the badge stage after 35 frames (1750 ms); on resume it must replay and
        // still end on Lv.2 with progress done.
        idle(35);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle(60);
        assertEquals("Lv.2", a.tvLevelTxt.getText().toString());
        assertTrue(a.progressDone);
    }

    @Test
    public void collectOnChallengeAddsTools() {
        int bomb = HintPrefs.getBombCount(), magic = HintPrefs.getMagicCount(), focus = HintPrefs.getFocusCount();
        PicCompleteActivity a = complete(102, false);
        // Clicked twice, yet each count rises by exactly three, so the second click adds nothing.
        a.findViewById(R.id.btn_collect).performClick();
        a.findViewById(R.id.btn_collect).performClick();
        assertEquals(bomb + 3, HintPrefs.getBombCount());
        assertEquals(magic + 3, HintPrefs.getMagicCount());
        assertEquals(focus + 3, HintPrefs.getFocusCount());
    }

    @Test
    public void missingPictureOpensWithNoNextPicture() {
        AppCompatActivity paint = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No picture has id 999, so the next button has nothing to open and shows the end toast.
        PicCompleteActivity.launch(paint, 999, stats.getLevel(), stats.getExp(), false);
        Intent intent = shadowOf(paint).getNextStartedActivity();
        PicCompleteActivity a = Robolectric.buildActivity(PicCompleteActivity.class, intent).setup().get();
        a.mBtnStartNew.performClick();
        assertEquals("游戏通关", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the started intent from the application's shadow, not the activity's.
     */
    private Intent startNew(int picId, boolean symmetry) {
        PicCompleteActivity a = complete(picId, symmetry);
        a.mBtnStartNew.performClick();
        assertTrue(a.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startNewOpensNextPictureOfItsListOrToastsAtTheEnd() {
        // Each picture leads to the next in its own list: 101 to 201, 102 to 202, and symmetry 104
        // to 203 in the symmetry painter. 201 has no next, so nothing starts and the end toast
        // shows.
        Intent next = startNew(101, false);
        assertEquals(PaintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(201, next.getIntExtra("pic_id", -1));
        next = startNew(102, false);
        assertEquals(202, next.getIntExtra("pic_id", -1));
        next = startNew(104, true);
        assertEquals(PaintSymmetryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(203, next.getIntExtra("pic_id", -1));
        assertNull(startNew(201, false));
        assertEquals("游戏通关", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesAlbumFileOrRefuses() throws Exception {
        // Without storage permission the save fails and the album stays empty. After granting, the
        // album holds one file identical to the cached image. Once the cache is deleted, the next
        // save shows a different toast and adds no file.
        PicCompleteActivity a = complete(101, false);
        File album = BitmapFiles.getAlbumDir(app);
        a.mTvSave.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败"));
        assertEquals(0, album.list().length);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.mTvSave.performClick();
        File[] saved = album.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "temp101").toPath()), Files.readAllBytes(saved[0].toPath()));
        new File(app.getCacheDir(), "temp101").delete();
        a.mTvSave.performClick();
        assertEquals("文件被损坏...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, album.list().length);
    }

    @Test
    public void imageOutlivesARotationAndGoesWhenTheScreenCloses() {
        // A recreate must keep the cached image, while a real finish followed by destroy removes
        // it.
        ActivityController<PicCompleteActivity> c = completeScreen(101, false);
        File cached = new File(app.getCacheDir(), "temp101");
        c.recreate();
        assertTrue(cached.exists());
        c.get().finish();
        c.pause().stop().destroy();
        assertFalse(cached.exists());
    }

    @Test
    public void wallpaperReceivesTheImage() {
        PicCompleteActivity a = complete(101, false);
        a.mTvSetWallpaper.performClick();
        // The cache was written from picture 101's source, so that source bitmap is what the
        // wallpaper must receive.
        Bitmap expected = BitmapLoader.load("party_cake.png");
        assertTrue(expected.sameAs(Wallpaper.lastBitmap));
    }
}
