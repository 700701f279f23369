/*
 * Runs a symmetry painting screen for one picture, picked by the id passed in the launch intent.
 * The screen builds a PaintView, fills a horizontal colour list from the view's pixel info, and
 * lets the user spend stored hints. Tools delivered by a drop manager fall across the screen and
 * can be tapped. When painting completes, the view shrinks, the result is saved, and the
 * completion screen opens. Setup runs in a fixed order: init calls loadPicAndSetup
 * (resetFocusCount, then loadPicture, then initPaintView) and then setupDropTool; onNewIntent
 * repeats only the loading part. picInfo, paintView, pendingTool and focusCount are shared across
 * the listeners and callbacks.
 */
package com.project.cmpixel.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.project.cmpixel.R;
import com.project.cmpixel.core.tool.IToolMgr;
import com.project.cmpixel.view.PaintToolView;

import common.lib.utils.Analytics;

import lib.display.util.ScreenUtil;

import app.widget.toast.compat.ToastUtils;
import app.pixel.core.bean.DropTool;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.bean.ToolType;
import app.pixel.core.service.DropManager;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.service.ToolSettings;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.score.stats.ScoreStats;
import app.pixel.core.service.event.ToolDropEvent;
import app.pixel.core.service.paint.PaintListener;
import app.pixel.core.service.store.PicStore;
import app.pixel.core.service.tool.ToolService;
import app.pixel.core.base.BaseActivity;
import app.pixel.core.utils.BitmapFiles;
import app.pixel.core.utils.BitmapLoader;
import app.pixel.core.utils.HintPrefs;
import app.pixel.core.widget.ColorView;
import app.pixel.core.widget.PaintView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DropManager.DropListener so that setupDropTool can register this activity for
 * onToolDrop and onToolRemoved. onDestroy unregisters it again.
 */
public class PaintSymmetryActivity extends BaseActivity implements DropManager.DropListener {


    /**
     * Only cancelled in onDestroy if it is still animating.
     */
    @BindView(R.id.lav_pic_success)
    LottieAnimationView lavPicSuccess;
    @BindView(R.id.fl_ad_container)
    FrameLayout mFlAdContainer;
    @BindView(R.id.fl_color_container)
    FrameLayout mFlColorContainer;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_focus)
    AppCompatImageView mIvFocus;
    /**
     * Hidden once the reported painting progress goes above 30.
     */
    @BindView(R.id.gp_head)
    Group mGpHead;
    /**
     * Shows the remaining hint count, or "+" when the count is zero or below.
     */
    @BindView(R.id.tv_focus_count)
    AppCompatTextView mTvFocusCount;
    @BindView(R.id.v_btn_ok_bg)
    View vBtnOkBg;
    @BindView(R.id.ll_ok)
    LinearLayout llOK;
    @BindView(R.id.btn_set_wallpaper)
    Button btnSetWallpaper;
    @BindView(R.id.btn_ok)
    Button btnOk;

    /**
     * Created afresh in each onLoaded callback, so it stays null until the PaintView has loaded
     * its pixels.
     */
    private ColorAdapter colorAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Floating label that playHintAnimation moves upward when a hint is given.
     */
    private AppCompatTextView toolGivenText;
    /**
     * Shorthand for launch with -1, so no given_tool_index extra is added, and with the rate flag
     * set to false.
     */
    public static void start(Context context,int picId){
        launch(context,picId,-1,false);
    }
    /**
     * Returns without doing anything on a null context. given_tool_index is only put into the
     * intent when it is not -1. FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context,
     * because Android needs it to start an activity from outside an activity.
     */
    public static void launch(Context context, int picId, int givenToolIndex, boolean needShowRate) {
        if (context == null) return;
        Intent intent = new Intent(context, PaintSymmetryActivity.class);
        intent.putExtra("pic_id", picId);
        intent.putExtra("should_show_rate_alert", needShowRate);
        if (-1 != givenToolIndex) {
            intent.putExtra("given_tool_index", givenToolIndex);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Null when the repository has no entry for the id; loadPicture then finishes the activity.
     */
    private PicInfo picInfo;
    private PaintView paintView;
    /**
     * Captured from the PaintView once it reports loaded.
     */
    private float progress;
    /**
     * Incremented in updateSelection each time the selected colour moves to a different position.
     */
    private int toolChangeCount = 0;
    private AppCompatImageView dropToolImage;
    private TextView dropNumText;
    /**
     * The tool that is currently falling. The drop animator's end and cancel callbacks set it back
     * to null.
     */
    private DropTool pendingTool;
    private ConstraintLayout dropToolLayout;
    private DropManager dropManager;
    private ObjectAnimator dropAnimator;
    /**
     * Snapshot of pendingTool taken on tap. It is taken before dropAnimator.end() runs, because
     * that call clears pendingTool.
     */
    private DropTool selectedTool;
    /**
     * In-memory copy of the HintPrefs focus count. It is written back on each use and read again
     * on load and after a given-hint animation.
     */
    private int focusCount;
    private LottieAnimationView toolGuideView;
    private AnimatorSet animatorSet;
    /**
     * Stays -1 until loadPicture reads the extra. It also forms the name of the saved temporary
     * image.
     */
    private int picId = -1;
    @Override
    public int getLayoutId() {
        return R.layout.activity_paint_symmetry;
    }


    /**
     * Views are looked up before loadPicAndSetup, and setupDropTool comes last because it sets a
     * click listener on dropToolLayout. The create event carries the pid only when a picture was
     * found; otherwise it is logged with an empty object.
     */
    @Override
    public void init() {
        toolGivenText = findViewById(R.id.tv_tool_given);
        initRecyclerView();
        initToolGuide();
        dropToolImage = findViewById(R.id.drop_tool);
        dropNumText = findViewById(R.id.tv_drop_num);
        dropToolLayout = findViewById(R.id.layout_drop_tool);
        // resetFocusCount, called inside loadPicAndSetup, reads this value again after reloading
        // the tools.
        focusCount = HintPrefs.getFocusCount();
        loadPicAndSetup(getIntent());

        JSONObject jsonObject = new JSONObject();
        if (picInfo != null) {
            try {
                jsonObject.put("pid", picInfo.getPid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Analytics.logEvent("symmetry","create",jsonObject);

        // With a positive count, the hint is shown, the count is lowered and stored, and the event
        // records what is left; for example 1 becomes 0, the label shows "+", and leftover 0 is
        // logged. With no hints left, a hint_add_click event is logged and a toast appears
        // instead.
        mIvFocus.setOnClickListener(v -> {
            if (paintView == null) {
                return;
            }
            if (focusCount > 0) {
                paintView.showHint();
                // Pre-decrement, so the stored value is already the new, lower count.
                HintPrefs.setFocusCount(--focusCount);
                mTvFocusCount.setText(focusCount <= 0 ? "+" : String.valueOf(focusCount));
                trackHintEvent("hint",focusCount);
            } else {
                JSONObject hintAddClick = new JSONObject();
                try {
                    hintAddClick.put("pid", picInfo.getPid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.logEvent("symmetry","hint_add_click",hintAddClick);

                // Skips the toast while the activity is finishing.
                if (!isFinishing()) {
                    ToastUtils.show(Toast.makeText(this, R.string.show_ad_failed, Toast.LENGTH_SHORT));
                }
            }
        });
        setupDropTool();
    }

    /**
     * The list scrolls horizontally. Change animations are turned off so that the
     * notifyItemChanged calls in updateSelection redraw rows in place without a cross-fade.
     */
    private void initRecyclerView() {
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * Sets up a guide animation that loops forever from its start; hideToolGuideIfNeeded is the
     * only place that stops it.
     */
    private void initToolGuide() {
        toolGuideView = findViewById(R.id.lottie);
        toolGuideView.setImageAssetsFolder("tool_guide");
        toolGuideView.setAnimation("tool_guide.json");
        toolGuideView.setRepeatCount(ValueAnimator.INFINITE);
        toolGuideView.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * dropAnimator is built in setupDropTool. Starting it makes the tool layout visible through
     * the animator's start callback.
     */
    private void startDropAnimation() {
        if (dropToolLayout != null) {
            dropAnimator.start();
        }
    }

    /**
     * Acts only while the guide has not been recorded as shown, and only if it is visible and
     * animating. It then stops the guide, hides it and stores the flag, so later calls do nothing.
     */
    private void hideToolGuideIfNeeded() {
        if (!HintPrefs.isToolGuideShown()) {
            if (toolGuideView.getVisibility() == View.VISIBLE && toolGuideView.isAnimating()) {
                toolGuideView.cancelAnimation();
                toolGuideView.setVisibility(View.GONE);
                HintPrefs.setToolGuideShown(true);
            }
        }
    }

    /**
     * The close button simply finishes the activity.
     */
    @OnClick({R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            default:
        }
    }

    /**
     * Expects every event to be a DropTool, since the cast would throw for any other ToolDropEvent
     * type. A new drop that arrives while one is still falling replaces pendingTool and its icon
     * and text.
     */
    @Override
    public void onToolDrop(ToolDropEvent event) {
        if (event == null) {
            return;
        }
        pendingTool = (DropTool) event;
        if (dropToolImage != null) {
            dropToolImage.setImageResource(pendingTool.getIconRes());
        }
        if (dropNumText != null) {
            // Puts the dropped count into the R.string.tool_drop_text format.
            dropNumText.setText(String.format(getString(R.string.tool_drop_text), pendingTool.getCount()));
        }
        startDropAnimation();
        // Logs a separate analytics event for bombs, wands and hints; other tool types log
        // nothing.
        if (pendingTool.getType() == ToolType.PAINT_TOOL_BOMB) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pid", picInfo.getPid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.logEvent("symmetry", "bomb_drop", jsonObject);
        } else if (pendingTool.getType() == ToolType.PAINT_TOOL_MAGIC) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pid", picInfo.getPid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.logEvent("symmetry", "wand_drop", jsonObject);
        } else if (pendingTool.getType() == ToolType.PAINT_TOOL_FOCUS) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pid", picInfo.getPid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.logEvent("symmetry", "hint_drop", jsonObject);
        }
    }

    /**
     * Builds a new PaintView on every load and clears the container first, so a picture loaded
     * through onNewIntent replaces the old view. The bitmap is loaded from the picture's file
     * name, and the same name is handed to the view.
     */
    private void initPaintView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paintView = new PaintView(this);
        mFlColorContainer.removeAllViews();
        mFlColorContainer.addView(paintView, lp);
        String name = picInfo.getFileName();
        Bitmap bitmap = BitmapLoader.load(name);
        paintView.setName(name);
        paintView.setBitmap(bitmap);
        paintView.setPaintListener(new PaintListener() {
            @Override
            public void onLoaded() {
                // prepare() runs before the progress is read and before the colours are used. The
                // UI work is wrapped in runOnUiThread, which runs it directly when already on the
                // main thread and posts it otherwise.
                paintView.prepare();
                progress = paintView.getProgress();
                // UI操作
                runOnUiThread(() -> {
                    colorAdapter = new ColorAdapter(paintView.getPixelsInfo().colors);
                    mRecyclerView.setAdapter(colorAdapter);
                    int selectIndex = paintView.getSelectIndex();
                    // When the saved index equals the adapter's starting selectedPosition of 0,
                    // selectColor returns false and changes nothing. Row 0 is still drawn as
                    // selected by onBindViewHolder.
                    colorAdapter.selectColor(selectIndex);
                    mRecyclerView.smoothScrollToPosition(selectIndex);
                });
            }

            @Override
            public void onColorCompleted(int progress) {
            }

            @Override
            public void onPaintStart() {
            }

            @Override
            public void onPixelsChanged(int update) {
            }

            @Override
            public void onPaintEnd() {
            }

            @Override
            public void onScaleStart() {
            }

            @Override
            public void onScaleEnd() {
            }

            @Override
            public void onProgressChanged(final int progress) {
                runOnUiThread(() -> {
                    if (mGpHead != null) {
                        // At a progress of 30 the header stays visible; at 31 it is hidden.
                        mGpHead.setVisibility(progress > 30 ? View.GONE : View.VISIBLE);

                    }
                });
            }

            @Override
            public void onAllCompleted() {
                // Stops further drops, then shrinks the painting on both axes from 1 to 0.5 over
                // 1000 ms. The set is kept in a field so that onDestroy can cancel it.
                if (null != dropManager) {
                    dropManager.stopDrop();
                }
                animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(paintView, "scaleX", 1, 0.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(paintView, "scaleY", 1, 0.5f);
                scaleX.setDuration(1000);
                scaleY.setDuration(1000);
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Saving and moving to the completion screen happen only after the shrink
                        // animation finishes.
                        saveAndFinish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });
    }

    /**
     * Stops every animation, detaches from and disables the drop manager, then logs how long the
     * screen was used and the painting progress. "null" and "-1" are used when no picture or view
     * exists.
     */
    @Override
    public void onDestroy() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
        if (dropAnimator != null) {
            dropAnimator.cancel();
        }
        if (dropManager != null) {
            dropManager.removeListener(this);
            dropManager.stopDrop();
            dropManager.setEnabled(false);
        }
        if (lavPicSuccess!=null &&  lavPicSuccess.isAnimating()) {
            lavPicSuccess.cancelAnimation();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (null != picInfo)
                jsonObject.put("pid", picInfo.getPid());
            else
                jsonObject.put("pid", "null");
            // startTime is reset in each onResume, so this is the time since the last resume, not
            // since creation.
            jsonObject.put("time",(System.currentTimeMillis()-startTime));
            if (null!=paintView)
                jsonObject.put("progress",paintView.getProgress());
            else
                jsonObject.put("progress","-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.logEvent("symmetry", "destroy", jsonObject);

        // saveAndFinish sets the progress to 100, so a completed picture logs complete_exit and
        // any other exit logs process_exit.
        if (null!=picInfo && picInfo.getProgress()==100)
            Analytics.logEvent("symmetry","complete_exit",null);
        else
            Analytics.logEvent("symmetry","process_exit",null);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the tools through the ToolService before reading the stored hint count, and shows
     * "+" when the count is zero or below.
     */
    private void resetFocusCount() {
        ServiceHub.getInstance().createService(IToolMgr.class, ToolService.class).loadTools();
        focusCount = HintPrefs.getFocusCount();
        if (mTvFocusCount != null) {
            mTvFocusCount.setText(focusCount <= 0 ? "+" : String.valueOf(focusCount));
        }
    }

    /**
     * Inner adapter that uses the activity's paintView and layoutManager. selectedPosition decides
     * which row is drawn as selected and which colour the PaintView paints with.
     */
    class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // 取色图的所有颜色的集合
        private List<Integer> colors;
        // 主要用于加载item布局
        private LayoutInflater inflater;
        // 选中的item position
        private int selectedPosition = 0;


        /**
         * 颜色添充列表
         *
         * @param colors 颜色的集合
         */
        public ColorAdapter(List<Integer> colors) {
            this.colors = colors;
            inflater = LayoutInflater.from(PaintSymmetryActivity.this);
        }

        @Override
        public int getItemCount() {
            // A null colour list counts as an empty list.
            return colors == null ? 0 : colors.size();
        }

        /**
         * Returns true only when the selection actually moved. It returns false with no paintView
         * or when the same position is picked again. The click handler uses the result to decide
         * whether to switch the pen to fill.
         */
        public boolean selectColor(int position) {
            if (paintView == null) {
                return false;
            }
            if (selectedPosition == position) {
                return false;
            }
            updateSelection(position);
            hideToolGuideIfNeeded();
            return true;
        }

        /**
         * 切换选中
         */

        private void updateSelection(int position) {

            // findViewByPosition returns null for rows that are off screen. Such rows are only
            // refreshed through notifyItemChanged and a rebind.
            View oldItemView = layoutManager.findViewByPosition(selectedPosition);
            if (oldItemView instanceof FrameLayout) {
                View child = ((FrameLayout) oldItemView).getChildAt(0);
                if (child instanceof PaintToolView) {
                    ((PaintToolView) child).setSelectStatus(false);
                } else if (child instanceof ColorView) {
                    ((ColorView) child).setSelectStatus(false);
                }
            }

            // 若是与之前所选位置不同，则取消前一次的选择
            if (position != selectedPosition) {
                toolChangeCount++;
                // Rebinds the old row so that onBindViewHolder draws it as not selected.
                notifyItemChanged(selectedPosition);
            }
            // 修改所选位置
            selectedPosition = position;
            View currentItemView = layoutManager.findViewByPosition(selectedPosition);
            if (currentItemView instanceof FrameLayout) {
                View child = ((FrameLayout) currentItemView).getChildAt(0);
                if (child instanceof PaintToolView) {
                    ((PaintToolView) child).setSelectStatus(true);
                }
            }
            // paintView.setSelect is only called for a position inside the colour list.
            if (position < getItemCount()) {
                paintView.setSelect(position);
            }
            // Rebinds the new row so that its selected state comes from selectedPosition.
            notifyItemChanged(selectedPosition);
        }

        @Override
        public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position) {
            if (paintView == null) {
                return;
            }
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            colorHolder.colorView.setTag(R.id.tag_item_position, position);
            colorHolder.colorView.setSolidColor(colors.get(position));
            colorHolder.colorView.setIsCompleted(false);
            colorHolder.colorView.setSelect(selectedPosition == position, false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            return new ColorViewHolder(inflater.inflate(R.layout.item_pencel, parent, false));
        }

        private class ColorViewHolder extends RecyclerView.ViewHolder {
            private ColorView colorView;

            public ColorViewHolder( View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.color_view);
                // Reads the position from the tag set in onBindViewHolder, so the value always
                // matches the latest bind.
                colorView.setOnClickListener(v -> {
                    Object tag = v.getTag(R.id.tag_item_position);
                    if (tag instanceof Integer) {
                        int position = (int) tag;
                        if (selectColor(position)) {
                            // Switches the pen to fill only when the tap really changed the
                            // colour.
                            paintView.setPenState(PaintView.PEN_FILL);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the current painting and drops, replaces the stored intent so that getIntent returns
     * the new one, and reloads the picture. setupDropTool is not run again, so the existing drop
     * manager stays in place.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        stopDropping();
        setIntent(intent);
        loadPicAndSetup(intent);
    }

    @Override
    public void onPause() {
        // Pauses painting and drops before the activity leaves the foreground.
        stopDropping();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer that onDestroy reports.
        startTime = System.currentTimeMillis();
        if (dropManager != null) {
            dropManager.resume();
        }
    }

    /**
     * Returns early when there is no paintView, so the drop manager is not paused in that case.
     */
    private void stopDropping() {
        if (paintView == null) {
            return;
        }
        if (paintView.isRunning()) {
            paintView.stop();
        }
        if (dropManager != null) {
            dropManager.pause();
        }
    }

    @Override
    public void onToolRemoved(ToolDropEvent event) {

    }
    /**
     * Places the label relative to the hint button on screen and lifts it over one second. On end
     * and on cancel it hides the label and adds one hint to the stored count.
     */
    private void playHintAnimation() {
        int[] hintLocation = new int[2];
        if (mIvFocus != null) {
            mIvFocus.getLocationOnScreen(hintLocation);
        }
        // The text starts 6dp right of the hint button and 40dp above it, and the animator moves
        // it 60dp further up from there. At density 3 these are 18px, 120px and 180px.
        float x = hintLocation[0] + ScreenUtil.dp2px(this, 6.0F);
        float startY = hintLocation[1] - ScreenUtil.dp2px(this, 40);
        float endY = -ScreenUtil.dp2px(this, 60.0F);
        toolGivenText.setX(x);
        toolGivenText.setY(startY);
        // endY is negative, so the target y lies 60 dp above startY.
        ObjectAnimator hintAnimator = ObjectAnimator.ofFloat(toolGivenText, "y", startY + endY);
        hintAnimator.setDuration(1000);
        hintAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                toolGivenText.setText(String.format(getString(R.string.tool_drop_text), 1));
                toolGivenText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hintAnimationEnd();
            }

            private void hintAnimationEnd() {
                toolGivenText.setVisibility(View.GONE);
                // Reads the stored count again before adding, so the gift adds to the saved value;
                // for example a stored 2 becomes 3 and the label shows 3.
                focusCount = HintPrefs.getFocusCount();
                ++focusCount;
                HintPrefs.setFocusCount(focusCount);
                if (mTvFocusCount != null) {
                    mTvFocusCount.setText(focusCount <= 0 ? "+" : String.valueOf(
                            focusCount));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hintAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hintAnimator.start();
    }

    private void handleGivenTool(int givenToolIndex) {
        // Only index 2 triggers an animation; any other index is ignored.
        if (2 == givenToolIndex) {
            playHintAnimation();
        }
    }

    /**
     * Set in onResume and read in onDestroy.
     */
    private long startTime=0;

    @Override
    public void onStart() {
        super.onStart();

        // The guide dialog is shown only on the first symmetry visit, and the flag is cleared
        // right after the dialog is shown.
        if (HintPrefs.isFirstSymmetry()) {
            SymmetryGuideDialog dialog = new SymmetryGuideDialog(this);
            dialog.show();
            HintPrefs.setFirstSymmetry(false);
        }
    }

    /**
     * Writes the painted bitmap into the cache directory as "temp" plus picId, so picId 42 gives
     * "temp42". It marks the picture finished at 100 with editing off and stores it. It then
     * passes the current level and experience to the completion screen before finishing.
     */
    private void saveAndFinish() {
        Bitmap bitmap = paintView.getBgBitmap();
        BitmapFiles.save(getCacheDir().getAbsolutePath(), "temp" + picId, bitmap);
        picInfo.setStatus(PicInfo.PicTaskStatus.FINISHED);
        picInfo.setProgress(100);
        picInfo.setEditing(false);
        PicStore picStore = ServiceHub.getInstance().getService(PicStore.class);
        picStore.save(picInfo);
        ScoreStats scoreStats = ServiceHub.getInstance().getService(ScoreStats.class);
        int level = scoreStats.getLevel();
        int exp = scoreStats.getExp();
        PicCompleteActivity.launch(this, picInfo.getId(), level, exp, true);
        finish();
    }

    /**
     * A missing id gives -1 and a repository lookup with that value. A null result finishes the
     * activity and returns false, so initPaintView is skipped. A given tool is handled 800 ms
     * later.
     */
    private boolean loadPicture(Intent intent) {
        picId = intent.getIntExtra("pic_id", -1);
        PicRepository picRepository = PicRepository.getInstance();
        picInfo = picRepository.getPicInfo(picId);
        intent.getBooleanExtra("should_show_rate_alert", false);
        if (picInfo == null) {
            finish();
            return false;
        }
        if (intent.hasExtra("given_tool_index")) {
            final int givenToolIndex = intent.getIntExtra("given_tool_index", -1);
            if (-1 != givenToolIndex) {
                // The Handler is tied to the looper of the thread that calls it, which is the main
                // thread on these paths.
                new Handler().postDelayed(() -> {
                    handleGivenTool(givenToolIndex);
                }, 800);
            }
        }
        return true;
    }

    private void loadPicAndSetup(Intent intent) {
        // Runs even when loading fails, so the hint label is always refreshed.
        resetFocusCount();
        if (loadPicture(intent)) {
            initPaintView();
        }
    }

    /**
     * Creates and registers the drop manager, then builds the falling animation. When the
     * animation ends, the tool layout is hidden and pendingTool is cleared.
     */
    private void setupDropTool() {
        dropManager = ServiceHub.getInstance().createService(DropManager.class, ToolSettings.class);
        dropManager.addListener(this);
        // The tool falls from fully above the screen to fully below it. At density 3 on a 1920px
        // screen, dropDistance is 216px, so translationY goes from -216 to 2136 over the 10 seconds
        // set below.
        int dropDistance = ScreenUtil.dp2px(this, 72.0F);
        dropAnimator = ObjectAnimator.ofFloat(
                dropToolLayout,
                "translationY",
                -dropDistance,
                ScreenUtil.getScreenHeight(this) + dropDistance);
        dropAnimator.setDuration(10000L);
        dropAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (dropToolLayout != null) {
                    dropToolLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (dropToolLayout != null) {
                    dropToolLayout.setVisibility(View.GONE);
                }
                pendingTool = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                pendingTool = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        dropToolLayout.setOnClickListener(v -> {
            // The snapshot must be taken first, because dropAnimator.end() runs onAnimationEnd,
            // which sets pendingTool to null and hides the layout.
            selectedTool = pendingTool;
            dropAnimator.end();
            if (selectedTool != null) {
                JSONObject jsonObject = new JSONObject();
                // Logs a click event for the three handled tool types; any other type is ignored.
                switch (selectedTool.getType()) {
                    case PAINT_TOOL_BOMB:
                        try {
                            jsonObject.put("pid", picInfo.getPid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Analytics.logEvent("symmetry", "bomb_click", jsonObject);
                        break;
                    case PAINT_TOOL_MAGIC:
                        try {
                            jsonObject.put("pid", picInfo.getPid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Analytics.logEvent("symmetry", "wand_click", jsonObject);
                        break;
                    case PAINT_TOOL_FOCUS:
                        try {
                            jsonObject.put("pid", picInfo.getPid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Analytics.logEvent("symmetry", "drop_hint_click", jsonObject);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Logs the given event name with the pid and the number of hints left.
     */
    private void trackHintEvent(String usedHint,int leftCount){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", picInfo.getPid());
            jsonObject.put("leftover",leftCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.logEvent("symmetry", usedHint, jsonObject);

    }
}
