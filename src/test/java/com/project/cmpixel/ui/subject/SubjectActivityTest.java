/*
 * Robolectric tests that open SubjectActivity through its own start helper and check its picture
 * list, its taps, its live progress updates and the getNextPic chains of the core managers. open()
 * replays the intent that start() records on a bare caller activity, and settle() drains the main
 * looper and lays the window out so the RecyclerView binds real rows. rowIds(), row() and shown()
 * map picture ids to those bound rows. State is shared through the PicRepository singleton, which
 * tests change with save() and read back. ACTION_PICTURE_CHANGED local broadcasts carry changes to
 * the list.
 */
package com.project.cmpixel.ui.subject;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.cmpixel.R;
import com.project.cmpixel.ui.PaintActivity;
import com.project.cmpixel.ui.PaintActivityTest;
import com.project.cmpixel.ui.PicDetailsActivity;
import com.project.cmpixel.ui.PictureLockDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.challenge.ChallengeManager;
import app.pixel.core.manager.daily.DailyManager;
import app.pixel.core.manager.gallery.GalleryManager;
import app.pixel.core.manager.mywork.MyWorkManager;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.store.ColorPicStore;
import app.pixel.core.service.store.PicStore;
import app.pixel.core.ui.item.SubjectItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    /**
     * JUnit makes a fresh instance per test, so each test gets its own set-up caller; start() is
     * given it so the launched intent can be read back from its shadow.
     */
    private final AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final PicRepository repo = PicRepository.getInstance();
    private SubjectActivity activity;

    private SubjectActivity open(int index) {
        // Runs AsyncTask background work at once on the calling thread, so the list's loading does
        // not wait on a pool; what it posts back is then run by settle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SubjectActivity.start(caller, index);
        // getNextStartedActivity hands over the intent that start() recorded, extras included, so
        // the built activity gets the requested index.
        activity = Robolectric.buildActivity(SubjectActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }

    private void settle() {
        // Runs every queued main-looper task, such as posted load results and delivered local
        // broadcasts.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A RecyclerView creates no child rows until it is measured and laid out; without this,
        // getChildCount stays 0 and rowIds() is empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The ids shown by the list's rows, in order. */
    private List<Integer> rowIds() {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Ids come from the adapter items bound to the laid-out children, so only rows that
            // fit in the 720x1280 window are listed.
            ids.add(item(rv, rv.getChildAt(i)).getPic().getId());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private SubjectItem item(RecyclerView rv, View row) {
        // getChildAdapterPosition turns a child view into its adapter position; the cast takes the
        // adapter to be a FlexibleAdapter of SubjectItem.
        return ((FlexibleAdapter<SubjectItem>) rv.getAdapter()).getItem(rv.getChildAdapterPosition(row));
    }

    private View row(int id) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // An id that is not shown gives index -1, and getChildAt(-1) gives null, so callers such
        // as shown() then throw a NullPointerException.
        return rv.getChildAt(rowIds().indexOf(id));
    }

    private int shown(int id, int viewId) {
        return row(id).findViewById(viewId).getVisibility();
    }

    @Test
    public void listShowsItsSubjectsPictures() {
        open(0);
        // Subject 0 is expected to list 101 to 104 in that order, with only 103 carrying the lock
        // icon.
        assertEquals(Arrays.asList(101, 102, 103, 104), rowIds());
        assertEquals(View.VISIBLE, shown(103, R.id.iv_subject_lock));
        assertEquals(View.GONE, shown(101, R.id.iv_subject_lock));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        // Opening again replaces the activity field, so later helpers read subject 1's list.
        open(1);
        assertEquals(Arrays.asList(201, 202, 203, 204), rowIds());
        // The back image finishes the page rather than starting anything.
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedTapOpensDialogAndStartUnlocks() {
        open(1);
        row(202).performClick();
        // The row tap may post the dialog, so the looper is drained before the latest dialog is
        // read.
        shadowOf(getMainLooper()).idle();
        PictureLockDialog dialog = (PictureLockDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A locked picture must not start any activity before it is unlocked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.tv_start).performClick();
        // The row is measured and laid out again so it rebinds and drops its lock icon after the
        // unlock is saved.
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(repo.getPicInfo(202).isLocked());
        assertEquals(View.GONE, shown(202, R.id.iv_subject_lock));
    }

    @Test
    public void unlockedTapOpensPainterOrDetailsAndStartsOnce() {
        PicInfo done = repo.getPicInfo(104);
        done.setStatus(PicInfo.PicTaskStatus.FINISHED);
        repo.save(done);
        // A one-element array lets the anonymous receiver count, since a captured local must be
        // effectively final.
        int[] saves = {0};
        LocalBroadcastManager.getInstance(caller).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saves[0]++;
            }
        }, new IntentFilter(PicRepository.ACTION_PICTURE_CHANGED));
        // The receiver is registered only after 104 is saved, so saves counts broadcasts caused by
        // the taps alone.
        open(0);
        // Both taps must open PaintActivity, but the assertions below expect one save and one
        // task_start log, so a second tap on a started picture does not start it again.
        for (int i = 0; i < 2; i++) {
            row(101).performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PaintActivity.class.getName(), next.getComponent().getClassName());
        }
        assertEquals(1, saves[0]);
        assertEquals(PicInfo.PicTaskStatus.START, repo.getPicInfo(101).getStatus());
        assertFalse(repo.getPicInfo(101).isNew());
        // ShadowLog keeps every android.util.Log message, so task starts are counted by their
        // message prefix.
        long starts = ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("pic/task_start")).count();
        assertEquals(1, starts);
        // A FINISHED picture opens its details instead, and saves stays at 1, so that tap writes
        // no change that raises the broadcast.
        row(104).performClick();
        settle();
        assertEquals(PicDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, saves[0]);
    }

    @Test
    public void pictureChangedBroadcastUpdatesTheRow() {
        open(0);
        // The test expects this file name to identify picture 102; status START with progress 40
        // should show as "40%" on that row.
        Intent intent = new Intent(PicRepository.ACTION_PICTURE_CHANGED).putExtra("file_name", "party_balloon.png")
                .putExtra("pic_status", "START").putExtra("pic_progress", 40);
        LocalBroadcastManager.getInstance(caller).sendBroadcast(intent);
        settle();
        assertEquals("40%", ((TextView) row(102).findViewById(R.id.tv_subject_progress)).getText().toString());
        // The same intent is sent again, now with FINISHED, and the row should switch to its done
        // icon.
        intent.putExtra("pic_status", "FINISHED");
        LocalBroadcastManager.getInstance(caller).sendBroadcast(intent);
        settle();
        assertEquals(View.VISIBLE, shown(102, R.id.iv_subject_done));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paintingProgressReachesTheRow() {
        open(1);
        row(201).performClick();
        settle();
        // Builds the painter from the intent that the row tap started.
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        // The fill must leave the picture partly done: the bar is required to be strictly between
        // 0 and 100.
        PaintActivityTest.fill(paint.paintView, PaintActivityTest.picture(201), paint.paintView.getSelectColor());
        int bar = (int) paint.mProgressBar.getProgress();
        assertTrue(bar > 0 && bar < 100);
        paint.findViewById(R.id.iv_close).performClick();
        assertTrue(paint.isFinishing());
        // After the painter closes, the progress must reach both the row text and the repository
        // with status still START.
        settle();
        assertEquals(bar + "%", ((TextView) row(201).findViewById(R.id.tv_subject_progress)).getText().toString());
        assertEquals(bar, repo.getPicInfo(201).getProgress());
        assertEquals(PicInfo.PicTaskStatus.START, repo.getPicInfo(201).getStatus());
    }

    @Test
    public void unknownSubjectClosesThePage() {
        // Index 2 names no subject, so the page finishes itself during setup.
        assertTrue(open(2).isFinishing());
    }

    private static List<Integer> walk(IntFunction<PicInfo> next, int first) {
        List<Integer> ids = new ArrayList<>();
        // Only the id of the seed PicInfo is used; the loop stops at the first null, and the cap
        // of 20 ends it if a chain loops back. For ChallengeManager, 102 leads to 202 and then
        // null, giving [102, 202].
        for (PicInfo pic = new PicInfo(first, null, null, null, 0); pic != null && ids.size() < 20; pic = next.apply(pic.getId())) {
            ids.add(pic.getId());
        }
        return ids;
    }

    @Test
    public void nextPicListsEndWithNull() {
        ServiceHub hub = ServiceHub.getInstance();
        // Each manager's chain must end in null; the gallery chain runs through both subjects, 101
        // to 204.
        assertEquals(Arrays.asList(101, 102, 103, 104, 201, 202, 203, 204), walk(hub.getService(GalleryManager.class)::getNextPic, 101));
        assertEquals(Arrays.asList(101, 104, 201), walk(hub.getService(DailyManager.class)::getNextPic, 101));
        assertEquals(Arrays.asList(102, 202), walk(hub.getService(ChallengeManager.class)::getNextPic, 102));
        assertEquals(Arrays.asList(104, 203), walk(hub.getService(PicStore.class)::getNextPic, 104));
        assertEquals(Arrays.asList(101, 201), walk(hub.getService(ColorPicStore.class)::getNextPic, 101));
        MyWorkManager works = hub.getService(MyWorkManager.class);
        // These three pictures are marked as started; after 201 is removed, the MyWorkManager
        // chain from 102 is expected to be 102, then 203, then null.
        for (int id : new int[] {203, 102, 201}) {
            PicInfo pic = repo.getPicInfo(id);
            pic.setStatus(PicInfo.PicTaskStatus.START);
            repo.save(pic);
        }
        works.remove(201);
        assertEquals(Arrays.asList(102, 203), walk(works::getNextPic, 102));
    }
}
