/*
 * Drives the painting screen end to end under Robolectric by tapping cells where the paint view
 * draws them. Pictures open through PaintActivity.start from a throwaway caller activity, so tests
 * get the intent the app itself builds. Helpers work out each cell's screen position from the view
 * size and the source bitmap, then send a down/up touch pair. Tests check completion (progress,
 * saved status, cache image, next screen and experience), the three hint tools and their counts in
 * HintPrefs, a treasure gift, kept progress and timed tool drops. Time moves only through idle, so
 * delayed work runs only when a test lets time pass.
 */
package com.project.cmpixel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieCompositionFactory;
import com.project.cmpixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.pixel.core.bean.DropTool;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.DropManager;
import app.pixel.core.service.event.ToolDropEvent;
import app.pixel.core.service.exp.ExpServiceImpl;
import app.pixel.core.service.score.stats.ScoreStats;
import app.pixel.core.service.treasure.TreasureService;
import app.pixel.core.service.treasure.TreasureServiceImpl;
import app.pixel.core.utils.BitmapLoader;
import app.pixel.core.utils.HintPrefs;
import app.pixel.core.widget.PaintView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {

    /**
     * Advances the main looper clock by ms and runs every task due in that span;
     * PaintSymmetryActivityTest uses it too.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets PaintActivity.start build the intent so the extras match the app's, then builds the
     * screen from it and lets 100 ms pass for posted setup work.
     */
    private static ActivityController<PaintActivity> open(int picId) {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PaintActivity.start(caller, picId);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<PaintActivity> c = Robolectric.buildActivity(PaintActivity.class, intent).setup();
        idle(100);
        return c;
    }

    /**
     * Loads the source bitmap named by the repository's PicInfo; each pixel is one cell.
     */
    public static Bitmap picture(int picId) {
        return BitmapLoader.load(PicRepository.getInstance().getPicInfo(picId).getFileName());
    }

    /** Taps the cell at column x, row y where the view draws it: centred, 8 dp margin. */
    static void tap(PaintView v, Bitmap b, int x, int y) {
        // Cell size is the smaller fit of width and height after an 8 dp margin on each side, with
        // the grid centred. Example: a 720×1280 view at density 2 with a 32×32 bitmap gives margin
        // 16 and cell min(688/32, 1248/32) = 21.5, so column 0 sits at 360 + (0.5 − 16) × 21.5 =
        // 26.75.
        float margin = 8 * v.getResources().getDisplayMetrics().density;
        float cell = Math.min((v.getWidth() - 2 * margin) / b.getWidth(), (v.getHeight() - 2 * margin) / b.getHeight());
        float px = v.getWidth() / 2f + (x + .5f - b.getWidth() / 2f) * cell;
        float py = v.getHeight() / 2f + (y + .5f - b.getHeight() / 2f) * cell;
        // Down and up at the same point and time make a tap, not a drag.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** Taps every cell of the colour. */
    public static void fill(PaintView v, Bitmap b, int color) {
        // Scans row by row and skips pixels with zero alpha, since those are not cells to fill.
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // ORing in 0xFF000000 compares the RGB only, so a partly transparent pixel still
                // matches the opaque palette colour.
                if (p >>> 24 != 0 && (p | 0xFF000000) == color) {
                    tap(v, b, x, y);
                }
            }
        }
    }

    /** Fills the selected colour until the screen closes; the palette moves on by itself. */
    private static PaintActivity fillAll(int picId) {
        // Each round fills every cell of the selected colour, then lets 10 ms pass so the palette
        // can move on. It stops when the activity finishes or after 10 rounds, so a picture
        // needing more rounds fails the assertion below.
        PaintActivity a = open(picId).get();
        for (int i = 0; i < 10 && !a.isFinishing(); i++) {
            fill(a.paintView, picture(picId), a.paintView.getSelectColor());
            idle(10);
        }
        // Completion must show 100 on the bar, store FINISHED with progress 100, and write the
        // finished image to the cache as "temp" + picId.
        assertTrue(a.isFinishing());
        assertEquals(100, (int) a.mProgressBar.getProgress());
        PicInfo pic = PicRepository.getInstance().getPicInfo(picId);
        assertEquals(PicInfo.PicTaskStatus.FINISHED, pic.getStatus());
        assertEquals(100, pic.getProgress());
        assertTrue(new File(a.getCacheDir(), "temp" + picId).exists());
        return a;
    }

    @Test
    public void fillingEveryCellOpensTheCompleteScreenFromTheExpBefore() {
        // The 150 exp added first make the reward cross a level. Each intent must carry the level
        // and exp from before the reward, and the total, counted as level × 200 + exp, must grow
        // by exactly EXP_REWARD.
        ScoreStats stats = ServiceHub.getInstance().getService(ScoreStats.class);
        stats.addExp(150);
        for (int picId : new int[]{101, 102}) {
            int level = stats.getLevel();
            int exp = stats.getExp();
            Intent next = shadowOf(fillAll(picId)).getNextStartedActivity();
            assertEquals(PicCompleteActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(picId, next.getIntExtra("picId", -1));
            assertEquals(level, next.getIntExtra("fromLevel", -1));
            assertEquals(exp, next.getIntExtra("fromExp", -1));
            assertEquals(level * 200 + exp + ExpServiceImpl.EXP_REWARD, stats.getLevel() * 200 + stats.getExp());
        }
    }

    @Test
    public void adPictureClosesWithoutTheCompleteScreen() {
        // Picture 103 completes like the others, but no next activity is started.
        assertNull(shadowOf(fillAll(103)).getNextStartedActivity());
    }

    /**
     * Renders the view into an offscreen bitmap and returns its pixels, so two calls can be
     * compared to detect any visible change.
     */
    private static int[] drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return pixels;
    }

    private static int[] counts() {
        return new int[]{HintPrefs.getBombCount(), HintPrefs.getMagicCount(), HintPrefs.getFocusCount()};
    }

    @Test
    public void eachToolChangesTheCellsAndTakesOneThenAtZeroGivesTheToast() {
        // Bomb and magic act on a tapped cell, while focus acts on the click alone. Each round
        // checks that the screen changed and that only that tool's count dropped by one.
        int[] tools = {R.id.piv_tool_bomb, R.id.piv_tool_magic, R.id.piv_tool_focus};
        PaintActivity a = open(101).get();
        PaintView pv = a.paintView;
        Bitmap b = picture(101);
        for (int i = 0; i < 3; i++) {
            int[] before = counts();
            int[] cells = drawn(pv);
            float progress = pv.getProgress();
            a.findViewById(tools[i]).performClick();
            if (i < 2) {
                // Taps the centre row for bomb and the row above it for magic, so magic does not
                // land on a cell the bomb has already filled.
                tap(pv, b, b.getWidth() / 2, b.getHeight() / 2 - i);
                assertTrue(pv.getProgress() > progress);
            }
            idle(10);
            assertFalse(Arrays.equals(cells, drawn(pv)));
            before[i]--;
            assertEquals(Arrays.toString(before), Arrays.toString(counts()));
        }
        // Arming the bomb and then using focus before the next tap leaves the bomb count
        // unchanged.
        int bombs = HintPrefs.getBombCount();
        a.findViewById(R.id.piv_tool_bomb).performClick();
        idle(10);
        a.findViewById(R.id.piv_tool_focus).performClick();
        tap(pv, b, 0, 0);
        assertEquals(bombs, HintPrefs.getBombCount());
        // With every count at zero on picture 201, each tool must show the show_ad_failed toast
        // and leave progress as it was.
        HintPrefs.setBombCount(0);
        HintPrefs.setMagicCount(0);
        HintPrefs.setFocusCount(0);
        a = open(201).get();
        b = picture(201);
        // Walks the diagonal to the first opaque cell whose colour is not the selected one, so a
        // plain tap there paints nothing; getPixel throws if the diagonal has no such cell.
        int x = 0;
        while ((b.getPixel(x, x) | 0xFF000000) == a.paintView.getSelectColor() || b.getPixel(x, x) >>> 24 == 0) {
            x++;
        }
        for (int tool : tools) {
            ShadowToast.reset();
            float progress = a.paintView.getProgress();
            a.findViewById(tool).performClick();
            tap(a.paintView, b, x, x);
            idle(10);
            assertEquals(a.getString(R.string.show_ad_failed), ShadowToast.getTextOfLatestToast());
            assertEquals(progress, a.paintView.getProgress(), 0f);
        }
        assertEquals("[0, 0, 0]", Arrays.toString(counts()));
    }

    @Test
    public void treasureGiftAddsItsTools() {
        // Registers a fresh treasure service so the pending tool set here is the one the painting
        // screen reads. Index 1 must yield three magic hints within 5 s, and the pending index
        // must then reset to -1.
        TreasureService treasure = ServiceHub.getInstance().createService(TreasureService.class, TreasureServiceImpl.class);
        treasure.setPendingTool(null, 1, "treasure");
        int magic = HintPrefs.getMagicCount();
        open(201);
        idle(5000);
        assertEquals(magic + 3, HintPrefs.getMagicCount());
        assertEquals(-1, treasure.getPendingToolIndex());
    }

    @Test
    public void progressIsKeptWhenThePageIsOpenedAgain() {
        // Taps three cells of the selected colour, closes through iv_close and fully destroys the
        // activity, then reopens it. The view must show the same fraction (0 to 1) and the bar
        // must show that fraction × 100, truncated.
        ActivityController<PaintActivity> c = open(201);
        PaintActivity a = c.get();
        Bitmap b = picture(201);
        int color = a.paintView.getSelectColor();
        for (int y = 0, done = 0; y < b.getHeight() && done < 3; y++) {
            for (int x = 0; x < b.getWidth() && done < 3; x++) {
                if ((b.getPixel(x, y) | 0xFF000000) == color && b.getPixel(x, y) >>> 24 != 0) {
                    tap(a.paintView, b, x, y);
                    done++;
                }
            }
        }
        float progress = a.paintView.getProgress();
        assertTrue(progress > 0);
        a.findViewById(R.id.iv_close).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        a = open(201).get();
        assertEquals(progress, a.paintView.getProgress(), 0f);
        assertEquals((int) (progress * 100), (int) a.mProgressBar.getProgress());
    }

    @Test
    public void progressBarDrawsAfterAZeroMax() {
        PaintActivity a = open(201).get();
        // A zero max must not break drawing; the test passes if drawing throws nothing.
        a.mProgressBar.setProgressMax(0);
        drawn(a.mProgressBar);
    }

    @Test
    public void brushOpensQuickPaintAndToolsDropNowAndThen() {
        PaintActivity a = open(201).get();
        // Opening and closing the quick paint dialog leaves no pending tool; a drop appears only
        // after 60 s of looper time.
        a.findViewById(R.id.image_paint_brush).performClick();
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuickPaintDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(a.pendingTool);
        idle(60000);
        assertNotNull(a.pendingTool);
    }

    @Test
    public void tappingTheFallingToolInsideItsWindowTakesIt() {
        PaintActivity a = open(201).get();
        // A playing animation would otherwise run the clock past the tool's 12 s on screen.
        ShadowChoreographer.setPaused(true);
        // Lets up to 60 s pass in 1 s steps until a tool drops.
        for (int i = 0; i < 60 && a.pendingTool == null; i++) {
            idle(1000);
        }
        // The one-element array lets the anonymous listener record the removed event.
        ToolDropEvent[] removed = new ToolDropEvent[1];
        a.dropManager.addListener(new DropManager.DropListener() {
            @Override
            public void onToolDrop(ToolDropEvent event) {
            }

            @Override
            public void onToolRemoved(ToolDropEvent event) {
                removed[0] = event;
            }
        });
        // Loads the drop's animation synchronously and sets it to a quarter, where the click view
        // must be visible; clicking it must hide the animation and report the same event as
        // removed.
        String animation = ((DropTool) a.pendingTool).getAnimationName();
        a.lottieNew.setComposition(LottieCompositionFactory.fromAssetSync(a, animation).getValue());
        a.lottieNew.setProgress(0.25f);
        assertEquals(View.VISIBLE, a.lottieClickView.getVisibility());
        a.lottieClickView.performClick();
        assertEquals(View.GONE, a.lottieNew.getVisibility());
        assertEquals(a.pendingTool, removed[0]);
    }
}
