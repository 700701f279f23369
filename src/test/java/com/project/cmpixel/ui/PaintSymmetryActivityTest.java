/*
 * Checks the symmetry painting screen in the same way, reusing fill and idle from
 * PaintActivityTest. The open helper goes through start, or through launch when a tool index is
 * given, and reads the paint view as the first child of fl_color_container. Tests cover completion
 * across every palette colour, the guide dialog on the first open only, the focus hint count and
 * its badge, a given hint, and a timed drop that falls off the screen.
 */
package com.project.cmpixel.ui;

import static com.project.cmpixel.ui.PaintActivityTest.fill;
import static com.project.cmpixel.ui.PaintActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.project.cmpixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.utils.HintPrefs;
import app.pixel.core.widget.PaintView;

@RunWith(RobolectricTestRunner.class)
public class PaintSymmetryActivityTest {

    /**
     * A negative givenTool uses start; any other value goes to launch as the tool index, with
     * false as the last argument.
     */
    private static PaintSymmetryActivity open(int picId, int givenTool) {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (givenTool < 0) {
            PaintSymmetryActivity.start(caller, picId);
        } else {
            PaintSymmetryActivity.launch(caller, picId, givenTool, false);
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PaintSymmetryActivity a = Robolectric.buildActivity(PaintSymmetryActivity.class, intent).setup().get();
        idle(100);
        return a;
    }

    private static PaintView paintView(Activity a) {
        // The cast assumes the container's first child is the PaintView.
        return (PaintView) ((ViewGroup) a.findViewById(R.id.fl_color_container)).getChildAt(0);
    }

    @Test
    public void fillingThePictureSavesItAndOpensTheSymmetryCompleteScreen() {
        PaintSymmetryActivity a = open(104, -1);
        PaintView pv = paintView(a);
        Bitmap b = PaintActivityTest.picture(104);
        RecyclerView palette = a.findViewById(R.id.rv);
        // Clicks each palette row and fills its colour; findViewHolderForAdapterPosition returns
        // null for rows that are not laid out, so every row must be bound.
        for (int i = 0; i < palette.getAdapter().getItemCount(); i++) {
            palette.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.color_view).performClick();
            idle(10);
            fill(pv, b, pv.getSelectColor());
        }
        // 1.5 s of looper time lets the delayed completion run; the next intent must be the
        // complete screen with is_symmetry set.
        idle(1500);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PicCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_symmetry", false));
        PicInfo pic = PicRepository.getInstance().getPicInfo(104);
        assertEquals(PicInfo.PicTaskStatus.FINISHED, pic.getStatus());
        assertEquals(100, pic.getProgress());
        assertTrue(new File(a.getCacheDir(), "temp104").exists());
    }

    @Test
    public void guideShowsOnTheFirstOpenOnly() {
        // Opens two different pictures, and only one dialog in total may be shown, so the second
        // open shows no guide.
        open(104, -1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SymmetryGuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        open(203, -1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void focusTakesOneHintAndAtZeroGivesTheToast() {
        // With one focus hint, the first click uses it and the badge turns to "+". The second
        // click at zero keeps the count at 0, and exactly one toast is shown across both clicks.
        HintPrefs.setFocusCount(1);
        PaintSymmetryActivity a = open(104, -1);
        TextView badge = a.findViewById(R.id.tv_focus_count);
        assertEquals("1", badge.getText().toString());
        for (int tap = 0; tap < 2; tap++) {
            a.findViewById(R.id.iv_focus).performClick();
            assertEquals(0, HintPrefs.getFocusCount());
            assertEquals("+", badge.getText().toString());
        }
        assertEquals(a.getString(R.string.show_ad_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void givenHintAddsOne() {
        // Tool index 2 must add one focus hint within 2 s and update the badge to match.
        PaintSymmetryActivity a = open(104, 2);
        int focus = HintPrefs.getFocusCount();
        idle(2000);
        assertEquals(focus + 1, HintPrefs.getFocusCount());
        assertEquals(String.valueOf(focus + 1), ((TextView) a.findViewById(R.id.tv_focus_count)).getText().toString());
    }

    @Test
    public void toolsDropAndFallAcrossTheScreen() {
        PaintSymmetryActivity a = open(104, -1);
        View drop = a.findViewById(R.id.layout_drop_tool);
        TextView number = a.findViewById(R.id.tv_drop_num);
        // Before any drop the count text is empty; after 60 s a tool has dropped, fallen below the
        // screen height and been hidden.
        assertEquals("", number.getText().toString());
        idle(60000);
        assertTrue(number.getText().length() > 0);
        assertTrue(drop.getTranslationY() > a.getResources().getDisplayMetrics().heightPixels);
        assertEquals(View.GONE, drop.getVisibility());
    }
}
