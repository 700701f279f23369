/*
 * Runs the coloring screen for one picture: it looks up the picture named by the intent's id,
 * builds a PaintView for its bitmap and fills a horizontal RecyclerView with that picture's
 * numbered colors. The PaintListener callbacks drive most of the screen: they refresh the progress
 * ring, spend bomb and magic counts, move the selection to the next unfinished color, and on
 * completion save the bitmap, credit a service chosen by picture type and open the next screen. A
 * DropManager announces falling tools, which play as a Lottie animation that can only be tapped
 * inside a time window. Gifted tools fly to their button before their count is added. Tool counts
 * live both in fields and in HintPrefs, and each spend or gift writes the new value back.
 */
package com.project.cmpixel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cm.lib.view.CMDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.project.cmpixel.R;
import com.project.cmpixel.core.tool.IToolMgr;
import com.project.cmpixel.view.CircularProgressBar;
import com.project.cmpixel.view.ColorTestView;
import com.project.cmpixel.view.PaintToolView;

import common.lib.utils.Analytics;

import lib.display.util.ScreenUtil;

import app.widget.toast.compat.ToastUtils;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.bean.PixelsInfo;
import app.pixel.core.bean.ToolType;
import app.pixel.core.service.DropManager;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.service.ToolSettings;
import app.pixel.core.service.exp.ExpService;
import app.pixel.core.service.exp.ExpServiceImpl;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.score.stats.ScoreStats;
import app.pixel.core.service.treasure.TreasureService;
import app.pixel.core.service.treasure.TreasureServiceImpl;
import app.pixel.core.bean.DropTool;
import app.pixel.core.service.event.ToolDropEvent;
import app.pixel.core.service.paint.PaintListener;
import app.pixel.core.service.ad.AdService;
import app.pixel.core.service.ad.AdServiceImpl;
import app.pixel.core.service.store.ColorPicStore;
import app.pixel.core.service.tool.ToolService;
import app.pixel.core.base.BaseActivity;
import app.pixel.core.utils.BitmapFiles;
import app.pixel.core.utils.BitmapLoader;
import app.pixel.core.utils.EventTracker;
import app.pixel.core.utils.HintPrefs;
import app.pixel.core.widget.PaintView;
import app.pixel.core.widget.ColorView;

import java.util.List;

import org.json.JSONObject;

/**
 * Registered as a DropListener in setupDropAnimator and removed in onDestroy, so onToolDrop fires
 * whenever the drop manager starts a tool falling.
 */
public class PaintActivity extends BaseActivity implements DropManager.DropListener
{

    @BindView(R.id.gp_head)
    public Group mGpHead;
    @BindView(R.id.rv)
    public RecyclerView mRecyclerView;
    @BindView(R.id.fl_color_container)
    public FrameLayout mFlColorContainer;
    @BindView(R.id.fl_ad_container)
    public FrameLayout mFlAdContainer;
    @BindView(R.id.view_point)
    public ImageView viewPoint;
    /**
     * Replaced by initPaintView on each load, including a load from onNewIntent; it stays null
     * until a picture is found, which is why several methods return early on null.
     */
    public PaintView paintView;
    /**
     * Read from the intent extra and -1 when the extra is absent; if no PicInfo matches,
     * loadPicFromIntent finishes the activity.
     */
    public int picId = -1;

    /**
     * Working copies of the counts stored in HintPrefs; init and initTools reload them, and each
     * use or gift changes the field and writes it back.
     */
    public int magicCount;
    public int bombCount;
    public int focusCount;
    @BindView(R.id.image_paint_brush)
    public AppCompatImageView imagePaintBrush;
    @BindView(R.id.tv_brush_down)
    public TextView tvBrushDown;
    @BindView(R.id.view_point2)
    public ImageView viewPoint2;
    @BindView(R.id.view_point3)
    public ImageView viewPoint3;
    @BindView(R.id.vp_introduce)
    public ViewPager vpIntroduce;
    @BindView(R.id.layout_tool)
    public LinearLayout layoutTool;
    @BindView(R.id.drop_tool)
    public AppCompatImageView mDropToolView;
    @BindView(R.id.tv_drop_num)
    public TextView mDropToolNum;
    @BindView(R.id.layout_drop_tool)
    public ConstraintLayout mLayoutDropTool;

    /**
     * Position of the divider in the color strip: smaller positions are tool slots and larger ones
     * are color cells. At its initial -1, every adapter position is a color cell.
     */
    public int currentIndex = -1;

    @BindView(R.id.piv_tool_magic)
    public PaintToolView mPivToolMagic;
    @BindView(R.id.piv_tool_bomb)
    public PaintToolView mPivToolBomb;
    @BindView(R.id.piv_tool_focus)
    public PaintToolView mPivToolFocus;
    @BindView(R.id.image_brush_hint)
    public AppCompatImageView imageBrushHint;

    /**
     * Evaluated once, when the field initializers run; currentIndex is declared above it, so this
     * is 0 and adapter position p maps straight to color index p.
     */
    public int headerCount = currentIndex + 1;
    public LinearLayoutManager layoutManager;
    public ToolAdapter toolAdapter;
    /**
     * Counts highlight moves onto a new color position; highlightItem increments it.
     */
    public int moveCount = 0;

    @BindView(R.id.progress)
    public CircularProgressBar mProgressBar;
    @BindView(R.id.fl_prop_drop)
    public FrameLayout flPropDrop;
    @BindView(R.id.tv_tool_given)
    public AppCompatTextView tvToolGiven;

    @BindView(R.id.lottie_new)
    public LottieAnimationView lottieNew;

    /**
     * Bounds, in milliseconds of Lottie animation time, of the span in which a falling tool can be
     * tapped; both ends are inclusive.
     */
    private static final int ANIM_WINDOW_START = 2000;
    private static final int ANIM_WINDOW_END = 10000;

    @BindView(R.id.lottie_click_view)
    public View lottieClickView;

    @BindView(R.id.fl_guide)
    public FrameLayout flGuide;
    @BindView(R.id.iv_guide_close)
    public ImageView ivGuideClose;

    public PicInfo picInfo;
    /**
     * Reset on every onResume, so the time reported on destroy covers only the stretch since the
     * screen last came back.
     */
    public long startTime = 0L;
    /**
     * Paint progress as a fraction, taken when the picture finishes loading; the progress ring
     * reads paintView directly instead.
     */
    public float progress;
    /**
     * A value of 0 or more raises the gift shown in showPropDrop from 3 to 6, while showGivenLabel
     * gives 6 only when it is exactly 0. Several tap paths reset it to -1.
     */
    public int pendingGiveIndex = -1;
    /**
     * If this is still true on resume, an ad was shown without its close callback; onResume logs
     * that once and clears the flag.
     */
    public boolean adShownFlag = false;

    /**
     * Set by selectTool; onToolButtonClick compares against it, so tapping the button of the tool
     * already selected does nothing.
     */
    public int selectedToolIndex = -1;  // -1=无选择，0=炸弹，1=马良神笔
    /**
     * Moves the drop tool layout from above the top edge to below the bottom edge over ten
     * seconds; it is built in setupDropAnimator.
     */
    public ObjectAnimator dropAnimator;
    public DropManager dropManager;
    public ToolDropEvent pendingTool;   //掉落中的🔧
    public ToolDropEvent selectedTool;   //被点击的🔧

    /**
     * The same key is used to build the intent and to read it back.
     */
    private static final String EXTRA_KEY_PIC_ID = "pic_id";

    /**
     * Opens the screen with no gifted tool and no rate alert.
     */
    public static void start(Context context, int picId)
    {
        startWithOptions(context, picId, -1, false);
    }

    /**
     * A givenToolIndex of -1 leaves the extra out, so the hasExtra check in loadPicFromIntent
     * fails and no gift is shown. A null context is ignored.
     */
    public static void startWithOptions(Context context, int picId, int givenToolIndex, boolean shouldShowRateAlert)
    {
        if (context == null)
        {
            return;
        }

        Intent intent = new Intent(context, PaintActivity.class);
        intent.putExtra(EXTRA_KEY_PIC_ID, picId);
        intent.putExtra("should_show_rate_alert", shouldShowRateAlert);
        if (-1 != givenToolIndex)
        {
            intent.putExtra("given_tool_index", givenToolIndex);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // 1.暂停当前涂色
        pauseRendering();
        // 2.重新设置Intent
        setIntent(intent);
        // 3.初始化涂色内容
        initFromIntent(intent);
        // The gift check runs after the new picture's views are built; it waits 300 ms on the
        // RecyclerView before it reads the treasure service.
        checkPendingToolGift();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_paint;
    }

    /**
     * Tool counts are loaded before the picture so that the adapter created in onLoaded sees
     * current values. When the picture is missing, finish has already been called and no paint
     * view is built.
     */
    public final void initFromIntent(Intent intent)
    {
        initTools();

        boolean success = loadPicFromIntent(intent);
        if (success)
        {
            initPaintView();
        }
    }

    public final void initTools()
    {
        // 初始化工具
        ServiceHub.getInstance().createService(IToolMgr.class, ToolService.class).loadTools();

        // Counts are re-read from HintPrefs each time a picture loads, so the fields match the
        // stored values before the badges are redrawn.
        magicCount = HintPrefs.getMagicCount();
        bombCount = HintPrefs.getBombCount();
        focusCount = HintPrefs.getFocusCount();
        if (mPivToolFocus != null)
        {
            // The focus button shows "+" at zero, unlike the bomb and magic badges, which use the
            // ad_plus_1 string.
            mPivToolFocus.setDotText(focusCount > 0 ? String.valueOf(focusCount) : "+");
        }

        // On the first load the adapter does not exist yet; onLoaded writes the counts into it
        // when it is created.
        if (toolAdapter != null)
        {
            toolAdapter.updateToolCount(0, bombCount);
            toolAdapter.updateToolCount(1, magicCount);
            updateToolBadge(0, bombCount);
            updateToolBadge(1, magicCount);
        }
    }

    public final boolean loadPicFromIntent(Intent intent)
    {
        // Example: an intent with pic_id 42 loads PicInfo 42; without the extra, picId becomes -1.
        picId = intent.getIntExtra(EXTRA_KEY_PIC_ID, -1);
        picInfo = PicRepository.getInstance().getPicInfo(picId);
        // Without a PicInfo there is nothing to paint, so the screen closes and the caller skips
        // initPaintView.
        if (null == picInfo)
        {
            finish();
            return false;
        }
        if (intent.hasExtra("given_tool_index"))
        {
            int index = intent.getIntExtra("given_tool_index", -1);
            if (-1 != index)
            {
                // showPropDrop reads view sizes and window positions, which are zero until the
                // views are laid out, so it runs on the current thread's looper after an 800 ms
                // delay.
                new Handler().postDelayed(() -> {
                    showPropDrop(index);
                }, 800L);
            }

        }
        return true;
    }

    @Override
    public void init()
    {
        // Counts are read before updateToolButtons so the three buttons start with stored values;
        // initFromIntent reads them again.
        bombCount = HintPrefs.getBombCount();
        magicCount = HintPrefs.getMagicCount();
        focusCount = HintPrefs.getFocusCount();
        // updateProgressBar sends whole percentages, so the ring's maximum is 100.
        mProgressBar.setProgressMax(100);
        updateToolButtons();
        // The layout manager must exist before the picture loads, because onLoaded sets the
        // adapter, and updateToolCount and highlightItem look views up through layoutManager.
        setupRecyclerView();
        initFromIntent(getIntent());
        // Analytics: 进入涂色页面
        EventTracker paintCreate = EventTracker.create("color", "create");
        // picInfo is null when loadPicFromIntent finished the activity, and the pid is then sent
        // as null.
        paintCreate.putString("pid", picInfo == null ? null : picInfo.getPid());
        paintCreate.send();

        // dropManager is created here, after the first initFromIntent, which is why onAllCompleted
        // and pauseRendering check it for null.
        setupDropAnimator();
        setupLottieAnimation();

        checkPendingToolGift();
    }

    /**
     * Delivers a tool that the treasure service left pending. After 300 ms it reads the pending
     * index, plays the gift animation and clears the pending entry so the tool is given once.
     */
    public final void checkPendingToolGift()
    {
        if (mRecyclerView != null)
        {
            mRecyclerView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TreasureService treasureService = ServiceHub.getInstance().createService(TreasureService.class, TreasureServiceImpl.class);
                    int toolTypeIndex = treasureService.getPendingToolIndex();
                    if (toolTypeIndex != -1)
                    {
                        // Makes sure a DropManager exists before the gift is shown; ServiceHub
                        // supplies it with ToolSettings as the implementation.
                        if (dropManager == null)
                        {
                            dropManager = ServiceHub.getInstance().createService(DropManager.class, ToolSettings.class);
                        }
                        showPropDrop(toolTypeIndex);
                        // Clearing the pending tool right after showing it keeps a later check
                        // from giving the same tool again.
                        treasureService.setPendingTool(null, -1, "");
                    }
                }
            }, 300L);
        }
    }

    /**
     * Takes the level and exp read before the reward so the complete screen can show the change.
     * The share status is 3 if the picture was already shared and 1 otherwise, and then this
     * screen finishes.
     */
    public final void openCompleteScreen(int fromLevel, int fromExp)
    {
        ScoreStats scoreStats = ServiceHub.getInstance().getService(ScoreStats.class);

        PicRepository picRepository = PicRepository.getInstance();
        int showShareStatus = picRepository.isShared(picId) ? 3 : 1;
        scoreStats.setShareStatus(showShareStatus);

        PicCompleteActivity.launch(this, picId, fromLevel, fromExp, false);
        finish();
        Analytics.logEvent("color", "complete_show", null);
    }

    /**
     * Same hand-off as openCompleteScreen, but it does not set a share status and it is logged as
     * ok_show.
     */
    public final void openOkComplete(int fromLevel, int fromExp)
    {
        PicCompleteActivity.launch(this, picId, fromLevel, fromExp, false);
        finish();

        Analytics.logEvent("color", "ok_show", null);
    }



    /**
     * Builds a fresh PaintView for picInfo, replacing any previous one in the container, and wires
     * its callbacks; the color strip adapter is only created once the view reports that its pixels
     * are loaded.
     */
    public final void initPaintView()
    {
        //涂色板
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paintView = new PaintView(this);
        // Removing the old children matters on onNewIntent, where the second picture would
        // otherwise stack over the first.
        mFlColorContainer.removeAllViews();
        mFlColorContainer.addView(paintView, layoutParams);

        String colorChartPicName = picInfo.getFileName();
        Bitmap bitmap = BitmapLoader.load(colorChartPicName);
        paintView.setName(colorChartPicName);
        paintView.setBitmap(bitmap);
        paintView.setPaintListener(new PaintListener()
        {
            @Override
            public void onLoaded()
            {
                // prepare and the progress read run on whichever thread delivers onLoaded; the
                // adapter and view work is wrapped in runOnUiThread.
                paintView.prepare();
                progress = paintView.getProgress();
                runOnUiThread(() -> {
                    // Each color in PixelsInfo.colors becomes one numbered cell, and the counts
                    // are pushed into the tool slots and badges straight away.
                    toolAdapter = new ToolAdapter(paintView.getPixelsInfo().colors);
                    toolAdapter.updateToolCount(0, bombCount);
                    toolAdapter.updateToolCount(1, magicCount);
                    updateToolBadge(0, bombCount);
                    updateToolBadge(1, magicCount);
                    mRecyclerView.setAdapter(toolAdapter);
                    // The cell the paint view has selected is highlighted and scrolled into view;
                    // with headerCount 0, the color index and the adapter position match.
                    int position = paintView.getSelectIndex();
                    toolAdapter.setSelectedPosition(position);
                    mRecyclerView.smoothScrollToPosition(position);
                    updateProgressBar();

                });
            }

            @Override
            public void onFilled()   //填充完成
            {
                updateProgressBar();
            }

            @Override
            public void onColorPicked(int position)
            {
            }

            @Override
            public void onRefreshed()
            {
                updateProgressBar();
            }

            @Override
            public void onBombUsed()
            {
                // The paint view reports a bomb after it is used, so the count is spent here and
                // not when the bomb is picked in tryConsumeTool. Example: with 1 bomb left the
                // count drops to 0, HintPrefs stores 0 and the pen goes back to fill.
                runOnUiThread(() -> {
                    updateProgressBar();
                    bombCount--;
                    HintPrefs.setBombCount(bombCount);

                    // 炸弹用完后自动切回填充模式
                    if (bombCount <= 0)
                    {
                        paintView.setPenState(PaintView.PEN_FILL);
                        scrollToNextUnfinished(paintView.getSelectColor());
                    }
                    else
                    {
                        // The pen stays in bomb mode while bombs remain, so the next tap uses
                        // another one.
                        paintView.setPenState(PaintView.PEN_BOMB);
                    }

                    toolAdapter.updateToolCount(0, bombCount);
                    updateToolBadge(0, bombCount);

                    // The event carries the count left after this use.
                    logToolEvent("bomb", bombCount);
                });
            }

            @Override
            public void onColorChanged(int color)
            {
            }

            @Override
            public void onColorCompleted(int color)
            {
                runOnUiThread(() -> {
                    // 触发短震动反馈
                    Vibrator vibrator = (Vibrator)
                            getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern {100, 200} with repeat -1 waits 100 ms, vibrates for 200 ms and
                    // plays once.
                    vibrator.vibrate(new long[]{100, 200}, -1);

                    // Guards against a callback that arrives before the adapter exists or while
                    // the paint view has no pixel data.
                    if (toolAdapter == null || paintView == null ||
                            paintView.getPixelsInfo() == null)
                    {
                        return;
                    }

                    // A completed color other than the selected one only needs its cell redrawn,
                    // so every item is rebound; the selected color instead moves the selection on.
                    int selectedColor = paintView.getSelectColor();
                    if (color != selectedColor)
                    {
                        // 刷新ItemView显示效果
                        toolAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // 默认画笔状态下才自动滚动到下一个未完成颜色
                        if (paintView.getPenState() == PaintView.PEN_FILL)
                        {
                            scrollToNextUnfinished(color);
                        }
                    }
                });
            }

            @Override
            public void onMagicUsed()
            {
                // Mirrors onBombUsed for the magic pen: the count is spent after the use is
                // reported and then stored, and the pen falls back to fill at zero.
                runOnUiThread(() -> {
                    updateProgressBar();
                    magicCount--;
                    HintPrefs.setMagicCount(magicCount);

                    // 马良神笔用完后自动切回填充模式
                    if (magicCount <= 0)
                    {
                        paintView.setPenState(PaintView.PEN_FILL);
                        scrollToNextUnfinished(paintView.getSelectColor());
                    }
                    else
                    {
                        paintView.setPenState(PaintView.PEN_MAGIC);
                    }

                    toolAdapter.updateToolCount(1, magicCount);
                    updateToolBadge(1, magicCount);

                    logToolEvent("wand", magicCount);
                });
            }

            @Override
            public void onAllCompleted()
            {
                // Drops stop first, so no new tool falls onto a finished picture.
                if (dropManager != null)
                {
                    dropManager.stopDrop();
                }
                //颜料全部涂完
                picInfo.setStatus(PicInfo.PicTaskStatus.FINISHED);
                // The picture is marked finished at 100 percent and no longer being edited.
                picInfo.setProgress(100);
                picInfo.setEditing(false);

                //缓存图片
                Bitmap bitmap = paintView.getBgBitmap();
                // The finished bitmap is written to the cache directory under "temp" plus the
                // picture id, for example temp42 for picture 42.
                BitmapFiles.save(getCacheDir().getAbsolutePath(), "temp" + picId, bitmap);
                // The level and exp before the service below gives this picture's reward: the
                // complete screen goes from them to those after.
                ScoreStats scoreStats = ServiceHub.getInstance().getService(ScoreStats.class);
                int fromLevel = scoreStats.getLevel();
                int fromExp = scoreStats.getExp();

                // The reward service and the next screen depend on the picture type: TYPE_COLOR
                // goes to the treasure service and the complete screen, types 3 and 4 go to the ad
                // service and just close, and every other type gets exp and the ok screen.
                if (picInfo.getType() == ColorPicStore.TYPE_COLOR)
                {
                    ServiceHub.getInstance().createService(TreasureService.class, TreasureServiceImpl.class).onPicCompleted(picInfo);
                    openCompleteScreen(fromLevel, fromExp);
                }
                else
                {
                    if (picInfo.getType() == 3 || picInfo.getType() == 4)
                    {
                        ServiceHub.getInstance().createService(AdService.class, AdServiceImpl.class).onPicCompleted(picInfo);
                        // This branch only closes the screen; no completion screen is opened.
                        finish();
                    }
                    else
                    {
                        ServiceHub.getInstance().createService(ExpService.class, ExpServiceImpl.class).onPicCompleted(picInfo);
                        openOkComplete(fromLevel, fromExp);
                    }
                }
            }
        });
    }

    /**
     * Creates the drop manager, registers this activity for drop events, and builds the fall
     * animation and the click handler for the drop tool layout.
     */
    public final void setupDropAnimator()
    {

        dropManager = ServiceHub.getInstance().createService(DropManager.class, ToolSettings.class);
        dropManager.addListener(this);
        // Example: at a density of 3, 72 dp is 216 px, so on a screen 2400 px tall the layout
        // moves from -216 to 2616 and starts and ends fully off screen.
        int dropDistance = ScreenUtil.dp2px(this, 72);
        // 创建掉落动画
        dropAnimator = ObjectAnimator.ofFloat(
                mLayoutDropTool,
                "translationY",
                -dropDistance,
                ScreenUtil.getScreenHeight(this) + dropDistance
        );

        dropAnimator.setDuration(10000);
        dropAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (mLayoutDropTool != null)
                {
                    // The layout is only visible while the fall runs; the end callback hides it
                    // again.
                    mLayoutDropTool.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (mLayoutDropTool != null)
                {
                    mLayoutDropTool.setVisibility(View.GONE);
                }
                // 清理待处理状态
                pendingTool = null;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // A cancelled fall clears the pending tool as well.
                pendingTool = null;
            }
        });

        mLayoutDropTool.setOnClickListener(view -> {
            // The pending tool is copied first, because end() runs onAnimationEnd at once and that
            // sets pendingTool to null.
            selectedTool = pendingTool;
            // 1. 停止动画
            dropAnimator.end();

            // 2. 上报点击事件
            if (selectedTool != null)
            {
                JSONObject jsonObject = new JSONObject();
                // Taking a dropped tool resets any pending gift boost.
                pendingGiveIndex = -1;
                switch (selectedTool.getType())
                {
                    case PAINT_TOOL_MAGIC:
                    case PAINT_TOOL_MAGIC_3:
                    {
                        EventTracker magicClick = EventTracker.create("color", "wand_click");
                        magicClick.putString("pid", picInfo.getPid());
                        // number is 1 for the single tool type and 3 for its triple variant.
                        magicClick.putInt("number", selectedTool.getType() == ToolType.PAINT_TOOL_MAGIC ? 1 : 3);
                        magicClick.send();
                        break;
                    }
                    case PAINT_TOOL_BOMB:
                    case PAINT_TOOL_BOMB_3:
                    {
                        EventTracker bombClick = EventTracker.create("color", "bomb_click");
                        bombClick.putString("pid", picInfo.getPid());
                        bombClick.putInt("number", selectedTool.getType() == ToolType.PAINT_TOOL_BOMB ? 1 : 3);
                        bombClick.send();
                        break;
                    }
                    case PAINT_TOOL_FOCUS:
                    case PAINT_TOOL_FOCUS_3:
                    {
                        EventTracker focusClick = EventTracker.create("color", "hint_click");
                        focusClick.putString("pid", picInfo.getPid());
                        focusClick.putInt("number", selectedTool.getType() == ToolType.PAINT_TOOL_FOCUS ? 1 : 3);
                        focusClick.send();
                        break;
                    }

                }
            }

        });
    }

    /**
     * One LottieClickHandler is both the animation's update listener and the click view's
     * listener, so the click check reads the time that the last frame stored.
     */
    public final void setupLottieAnimation()
    {
        LottieClickHandler clickHandler = new LottieClickHandler();
        lottieNew.addAnimatorUpdateListener(clickHandler);
        lottieClickView.setOnClickListener(clickHandler);
        lottieNew.addAnimatorListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The Lottie view is shown while it plays and hidden when it ends or is cancelled.
                if (lottieNew != null)
                {
                    lottieNew.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (lottieNew != null)
                {
                    lottieNew.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                if (lottieNew != null)
                {
                    lottieNew.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 根据当前动画时间显示或隐藏点击区域
     */
    private void updateClickAreaVisibility(long currentTime)
    {
        // Example: at 1500 ms the click view is gone, at 2000 ms and at 10000 ms it is visible,
        // and at 10001 ms it is gone again.
        boolean inWindow = currentTime >= ANIM_WINDOW_START && currentTime <= ANIM_WINDOW_END;
        if (lottieClickView != null)
        {
            lottieClickView.setVisibility(inWindow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 动画点击处理器
     */
    private class LottieClickHandler implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener
    {
        /**
         * Milliseconds into the current Lottie run, updated on each frame.
         */
        private long animatedTime;

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            float fraction = animation.getAnimatedFraction();
            // Example: a 12000 ms animation at fraction 0.25 gives 3000 ms, which is inside the
            // window.
            animatedTime = (long) (fraction * animation.getDuration());
            updateClickAreaVisibility(animatedTime);
        }

        @Override
        public void onClick(View v)
        {
            boolean inInteractionWindow = animatedTime >= ANIM_WINDOW_START &&
                    animatedTime <= ANIM_WINDOW_END;

            // selectedTool is updated even when the tap falls outside the window or no tool is
            // pending.
            selectedTool = pendingTool;
            if (!inInteractionWindow)
            {
                return;
            }
            if (selectedTool == null)
            {
                return;
            }

            // For a taken tool, the Lottie run is cancelled, which hides it through the listener,
            // and the drop manager is told the drop was tapped. Other types skip this but still
            // log a click.
            if (clearPendingGive(selectedTool.getType()))
            {
                if (lottieNew != null)
                {
                    lottieNew.cancelAnimation();
                }
                if (dropManager != null)
                {
                    dropManager.onDropClicked();
                }
            }
            // bomb_click is the fallback name, used for the bomb types and any type not listed
            // below.
            String eventName = "bomb_click";
            switch (selectedTool.getType())
            {
                case PAINT_TOOL_MAGIC:
                case PAINT_TOOL_MAGIC_3:
                {
                    eventName = "wand_click";
                    break;
                }
                case PAINT_TOOL_FOCUS:
                case PAINT_TOOL_FOCUS_3:
                {
                    eventName = "hint_click";
                    break;
                }
            }
            // Single types count as 1 in the event, and every other type as 3.
            boolean singleTool = (selectedTool.getType() == ToolType.PAINT_TOOL_BOMB || selectedTool.getType() == ToolType.PAINT_TOOL_MAGIC || selectedTool.getType() == ToolType.PAINT_TOOL_FOCUS);
            EventTracker clickEvent = EventTracker.create("color", eventName);
            clickEvent.putString("pid", picInfo.getPid());
            clickEvent.putInt("number", singleTool ? 1 : 3);
            clickEvent.send();
        }
    }

    /**
     * 清除待处理工具状态
     */
    public final boolean clearPendingGive(ToolType eventType)
    {
        // 根据掉落事件类型清除对应pendingGiveIndex
        switch (eventType)
        {
            case PAINT_TOOL_BOMB:
            case PAINT_TOOL_MAGIC:
            case PAINT_TOOL_FOCUS:
                pendingGiveIndex = -1;
                // Every single or triple tool type resets pendingGiveIndex and answers true, so the
                // tapped tool is taken. Other types leave it unchanged and answer false.
                return true;

            case PAINT_TOOL_BOMB_3:
            case PAINT_TOOL_MAGIC_3:
            case PAINT_TOOL_FOCUS_3:
                pendingGiveIndex = -1;
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Lays the color strip out horizontally and turns off change animations, so the many
     * notifyItemChanged calls from highlighting and count updates rebind items without a
     * cross-fade.
     */
    public final void setupRecyclerView()
    {
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // 禁用 RecyclerView 的条目变更动画
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (animator != null)
        {
            animator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * 统一的工具按钮更新逻辑
     * 更新三个工具按钮的显示内容和样式
     */
    public final void updateToolButtons()
    {
        // 更新炸弹按钮
        mPivToolBomb.setIcon(R.drawable.ic_bomb_test, 0xFFE4D6FF);
        // At zero, the ad_plus_1 string replaces the number; ToolSlot, updateToolCount and
        // updateToolBadge use the same rule.
        String bombLabel = bombCount > 0 ? String.valueOf(bombCount) : getString(R.string.ad_plus_1);
        mPivToolBomb.setDotText(bombLabel);
        // All three buttons start deselected and without a pulse.
        mPivToolBomb.updateSelectStatus(false, false);

        // 更新马良神笔按钮
        mPivToolMagic.setIcon(R.drawable.ic_color_magic_wand_test, 0xFFFFE995);
        String magicLabel = magicCount > 0 ? String.valueOf(magicCount) : getString(R.string.ad_plus_1);
        mPivToolMagic.setDotText(magicLabel);
        mPivToolMagic.updateSelectStatus(false, false);

        // 更新提示工具按钮
        mPivToolFocus.setIcon(R.drawable.ic_focus_test, 0xFFFFE995);
        String focusLabel = focusCount > 0 ? String.valueOf(focusCount) : getString(R.string.ad_plus_1);
        mPivToolFocus.setDotText(focusLabel);
        mPivToolFocus.updateSelectStatus(false, false);
    }

    /**
     * 返回 true 表示道具可用
     */
    public final boolean tryConsumeTool(int type)
    {
        // Only switches the pen; the count is spent later, in onBombUsed or onMagicUsed, once the
        // paint view reports a use. Types other than 0 and 1 fall through and return false.
        if (type == 0)  //炸弹
        {
            if (bombCount > 0)
            {
                paintView.setPenState(PaintView.PEN_BOMB);
                return true;
            }
            else
            {
                // With no bombs left, the add click is logged and a toast is shown unless the
                // activity is finishing.
                EventTracker bombAddClick = EventTracker.create("color", "bomb_add_click");
                bombAddClick.putString("pid", picInfo.getPid());
                bombAddClick.send();
                if (!isFinishing())
                {
                    ToastUtils.show(Toast.makeText(this, R.string.show_ad_failed, Toast.LENGTH_SHORT));
                }
            }
        }
        else if (1 == type)
        {
            if (magicCount > 0)
            {
                paintView.setPenState(PaintView.PEN_MAGIC);
                return true;
            }
            else
            {
                EventTracker magicAddClick = EventTracker.create("color", "wand_add_click");
                magicAddClick.putString("pid", picInfo.getPid());
                magicAddClick.send();
                if (!isFinishing())
                {
                    ToastUtils.show(Toast.makeText(this, R.string.show_ad_failed, Toast.LENGTH_SHORT));
                }
            }
        }
        return false;
    }

    /**
     * Display data for one tool slot in the color strip; label is set at construction from the
     * count and later overwritten by updateToolCount.
     */
    public class ToolSlot
    {
        public int iconRes;
        public String label;
        public boolean selected;
        public int color; // 工具的背景颜色

        public ToolSlot(int iconRes, int count, @ColorInt int color)
        {
            this.iconRes = iconRes;
            this.color = color;
            this.label = count > 0 ? String.valueOf(count) : getString(R.string.ad_plus_1);
        }
    }

    /**
     * Adapter for the color strip: positions below currentIndex are tool slots, currentIndex
     * itself is a divider, and later positions are color cells offset by headerCount.
     * selectedPosition keeps the highlighted item across rebinds.
     */
    public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private static final int TYPE_COLOR = 2;
        private static final int TYPE_UNLOCKED = 1;
        private static final int TYPE_DIVIDER = 3;  // 分隔线类型

        /**
         * Only slots 0 and 1 are filled; binding reads tools[position] for tool positions.
         */
        public ToolSlot[] tools = new ToolSlot[3]; // 0=炸弹, 1=马良神笔
        /**
         * Starts on the first position after the header, which is position 0 while headerCount is
         * 0.
         */
        public int selectedPosition = headerCount;
        public List<Integer> pixelIds;
        public LayoutInflater inflater;

        public ToolAdapter(List<Integer> pixelIds)
        {
            this.pixelIds = pixelIds;
            this.inflater = LayoutInflater.from(PaintActivity.this);
            // 初始化工具
            tools[0] = new ToolSlot(R.drawable.ic_bomb_test, bombCount, 0xFFE4D6FF);
            tools[1] = new ToolSlot(R.drawable.ic_color_magic_wand_test, magicCount, 0xFFFFE995);
        }

        @Override
        public int getItemCount()
        {
            // Example: 12 colors with headerCount 0 give 12 items; a null color list leaves only
            // the header items.
            return pixelIds == null ? headerCount : pixelIds.size() + headerCount;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Example with currentIndex 2: positions 0 and 1 are tools, 2 is the divider, and 3
            // onward are colors.
            if (currentIndex < position)
            {
                return TYPE_COLOR;
            }
            else if (currentIndex == position)
            {
                return TYPE_DIVIDER;
            }
            else
            {
                return TYPE_UNLOCKED;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // Items bound before the paint view exists are left blank.
            if (paintView == null)
            {
                return;
            }

            int viewType = getItemViewType(position);
            if (TYPE_UNLOCKED == viewType)  //已解锁
            {
                ToolViewHolder toolHolder = (ToolViewHolder) holder;
                // The position is stored as a tag because holders are reused; the click listener
                // reads it back from the view.
                toolHolder.toolView.setTag(R.id.tag_item_position, position);
                toolHolder.toolView.setIcon(tools[position].iconRes, tools[position].color);
                toolHolder.toolView.setDotText(tools[position].label);
                toolHolder.toolView.updateSelectStatus(tools[position].selected, false);
            }
            else if (TYPE_COLOR == viewType)
            {
                ColorViewHolder colorHolder = (ColorViewHolder) holder;
                colorHolder.colorView.setTag(R.id.tag_item_position, position);
                PixelsInfo pixelsInfo = paintView.getPixelsInfo();

                // Example: position 5 with headerCount 0 is color index 5 and is labelled "6",
                // since labels count from one.
                int cellIndex = position - headerCount;
                colorHolder.colorView.setCenterText(String.valueOf(cellIndex + 1));
                colorHolder.colorView.setSolidColor(pixelIds.get(cellIndex));
                // Completion is looked up by the color value in PixelsInfo.
                colorHolder.colorView.setIsCompleted(pixelsInfo != null && pixelsInfo.isCompleted(pixelIds.get(cellIndex)));
                // Only the cell at selectedPosition is drawn selected.
                colorHolder.colorView.updateSelectStatus(selectedPosition == position, false);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Color cells are the fallthrough for any other view type.
            if (TYPE_UNLOCKED == viewType)
            {
                View view = inflater.inflate(R.layout.item_paint_tool, parent, false);
                return new ToolViewHolder(view);
            }
            else if (TYPE_DIVIDER == viewType)
            {
                View view = inflater.inflate(R.layout.layout_vertical_divider, parent, false);
                return new DividerViewHolder(view);
            }

            View view = inflater.inflate(R.layout.item_pencel_test, parent, false);
            return new ColorViewHolder(view);
        }

        /**
         * Moves the highlight without any pen or tool change and rebinds every item;
         * onToolButtonClick passes -1, so no cell shows as selected.
         */
        public void setSelectedPosition(int position)
        {
            selectedPosition = position;
            notifyDataSetChanged();

        }

        /**
         * Handles a tap on any strip item. Re-tapping the highlighted item, tapping the divider,
         * or tapping with no paint view returns false. A color tap clears the tool selection, and
         * a tool tap needs a tool with a count. On success the item is highlighted and true is
         * returned.
         */
        public boolean onItemClick(int position)
        {
            if (paintView == null || selectedPosition == position || position == currentIndex)
            {
                return false;
            }

            // Positions from currentIndex up are colors here, since the divider was excluded
            // above.
            if (position >= currentIndex)
            {
                selectedToolIndex = -1;
                selectTool(-1);
            }
            else
            {
                pendingGiveIndex = -1; // 清除待处理的工具赠送
                // A tool with no count left stops the highlight and returns false.
                if (!tryConsumeTool(position))
                {
                    return false;
                }
            }

            highlightItem(position);

            return true;

        }

        /**
         * 返回 true 表示可执行后续高亮操作
         */
        public final boolean tryConsumeTool(int position)
        {
            // Same rules as the activity's tryConsumeTool, indexed by strip position: it sets the
            // pen and leaves the count to the use callbacks.
            if (position == 0)  //炸弹
            {
                if (bombCount > 0)
                {
                    paintView.setPenState(PaintView.PEN_BOMB);
                    return true;
                }
                else
                {
                    EventTracker bombAddClick = EventTracker.create("color", "bomb_add_click");
                    bombAddClick.putString("pid", picInfo.getPid());
                    bombAddClick.send();
                    if (!isFinishing())
                    {
                        ToastUtils.show(Toast.makeText(PaintActivity.this, R.string.show_ad_failed, Toast.LENGTH_SHORT));
                    }
                }
            }
            else if (1 == position)
            {
                if (magicCount > 0)
                {
                    paintView.setPenState(PaintView.PEN_MAGIC);
                    return true;
                }
                else
                {
                    EventTracker magicAddClick = EventTracker.create("color", "wand_add_click");
                    magicAddClick.putString("pid", picInfo.getPid());
                    magicAddClick.send();
                    if (!isFinishing())
                    {
                        ToastUtils.show(Toast.makeText(PaintActivity.this, R.string.show_ad_failed, Toast.LENGTH_SHORT));
                    }
                }
            }
            return false;
        }

        /**
         * Updates a tool slot's label only when index is a tool position below currentIndex. The
         * label is stored so later binds show it, and a visible item is updated in place when its
         * first child is a PaintToolView; otherwise the item is rebound.
         */
        public void updateToolCount(int index, int count)
        {
            if (index < currentIndex)
            {
                // findViewByPosition returns null for an item off screen, and that case falls
                // through to notifyItemChanged.
                View itemView = layoutManager.findViewByPosition(index);
                String label = count > 0 ? String.valueOf(count) : getString(R.string.ad_plus_1);

                tools[index].label = label;

                if (itemView instanceof FrameLayout)
                {
                    View child = ((FrameLayout) itemView).getChildAt(0);
                    if (child instanceof PaintToolView)
                    {
                        ((PaintToolView) child).setDotText(label);
                    }
                    else
                    {
                        notifyItemChanged(index);
                    }
                }
                else
                {
                    notifyItemChanged(index);
                }
            }
        }

        /**
         * Moves the highlight: it unhighlights the old item in place, records the new position,
         * highlights the new item, points the paint view at the new color and rebinds. Tool slots
         * also stop or start a scale pulse.
         */
        public final void highlightItem(int position)
        {
            // 取消旧高亮
            View oldView = layoutManager.findViewByPosition(selectedPosition);
            if (oldView instanceof FrameLayout)
            {
                View child = ((FrameLayout) oldView).getChildAt(0);
                if (child instanceof PaintToolView)
                {
                    PaintToolView toolView = (PaintToolView) child;
                    toolView.setSelectStatus(false);
                    animateToolScale(toolView, 1.0f); // 取消脉冲动画
                }
                else if (child instanceof ColorView)
                {
                    ((ColorView) child).setSelectStatus(false);
                }
            }

            // 更新选中位置
            if (position != selectedPosition)
            {
                // Only moves onto color positions are counted in moveCount.
                if (position >= currentIndex)
                {
                    moveCount++;
                }
                // The old item is rebound, so it loses its highlight even when it was off screen
                // during the in-place update.
                notifyItemChanged(selectedPosition);

            }
            selectedPosition = position;

            // 设置新高亮
            View newView = layoutManager.findViewByPosition(selectedPosition);
            if (newView instanceof FrameLayout)
            {
                View child = ((FrameLayout) newView).getChildAt(0);
                if (child instanceof PaintToolView)
                {
                    PaintToolView toolView = (PaintToolView) child;
                    toolView.setSelectStatus(true);
                    animateToolScale(toolView, 0.85f); // 选中时脉冲动画
                }
            }

            // Tools and the divider leave the paint view's color alone. Example: with headerCount
            // 0, position 3 selects color index 3.
            boolean isToolOrDivider = position <= currentIndex;
            if (!isToolOrDivider && position < getItemCount())
            {
                paintView.setSelect(position - headerCount);
            }
            notifyItemChanged(selectedPosition);
        }

        /**
         * Holder for a tool slot; its click listener is set once and reads the bound position from
         * the view tag.
         */
        public class ToolViewHolder extends RecyclerView.ViewHolder
        {
            public PaintToolView toolView;

            public ToolViewHolder(@NonNull View itemView)
            {
                super(itemView);
                toolView = itemView.findViewById(R.id.piv_tool);
                toolView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Object tag = v.getTag(R.id.tag_item_position);
                        if (tag instanceof Integer)
                        {
                            int position = (int) tag;
                            onItemClick(position);
                        }
                    }
                });
            }
        }

        /**
         * Holder for a color cell; a successful tap also puts the pen back to fill, so picking a
         * color ends bomb or magic mode.
         */
        public class ColorViewHolder extends RecyclerView.ViewHolder
        {
            public ColorTestView colorView;

            public ColorViewHolder(@NonNull View itemView)
            {
                super(itemView);
                colorView = itemView.findViewById(R.id.color_view);
                colorView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Object tag = v.getTag(R.id.tag_item_position);
                        if (tag instanceof Integer)
                        {
                            int position = (int) tag;
                            if (onItemClick(position))
                            {
                                paintView.setPenState(PaintView.PEN_FILL);
                            }
                        }
                    }
                });
            }
        }

        // 分隔线ViewHolder
        public class DividerViewHolder extends RecyclerView.ViewHolder
        {
            public DividerViewHolder(@NonNull View itemView)
            {
                super(itemView);
            }
        }
    }

    /**
     * Shows paint progress as a whole percentage. Example: 0.456 becomes 45, because the int cast
     * truncates.
     */
    public final void updateProgressBar()
    {
        if (paintView == null || mProgressBar == null)
        {
            return;
        }

        int newProgress = (int) (paintView.getProgress() * 100);
        mProgressBar.setProgress(newProgress);

    }

    /**
     * 工具按钮动画方法：添加缩放效果实现闪动
     *
     * @param target 动画目标View
     * @param scale  目标放大倍数（1.0f表示取消动画）
     */
    public final void animateToolScale(View target, float scale)
    {
        // 终止现有动画（取消时直接重置缩放）
        if (scale == 1.0f)
        {
            // 取消动画并恢复初始状态
            Object tagObj = target.getTag(R.id.tag_alert_animator);
            // Scale 1.0 means stop: the animator stored on the view's tag is cancelled and the
            // scale is reset. A view with no stored animator is left as it is.
            if (tagObj instanceof ObjectAnimator)
            {
                ((ObjectAnimator) tagObj).cancel();
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
            }
            return;
        }

        // 放大缩小动画
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scale);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);

        // 设置缩放中心
        target.setPivotX(target.getMeasuredWidth() / 2);
        target.setPivotY(target.getMeasuredHeight() / 2);

        animator.setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE); // 无限重复
        animator.setRepeatMode(ObjectAnimator.REVERSE); // 往返动画
        animator.start();

        // 保存动画引用（用于后续取消）
        target.setTag(R.id.tag_alert_animator, animator);

        // 动画结束时清除引用
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                // Clearing the tag lets a later call with 1.0 see that nothing is running.
                if (target != null)
                {
                    target.setTag(R.id.tag_alert_animator, null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (target != null)
                {
                    target.setTag(R.id.tag_alert_animator, null);
                }
            }
        });
    }

    /**
     * 选择道具时调用
     * 根据传入的type来决定哪个工具放大
     *
     * @param type 工具类型：0表示炸弹，其他表示马良神笔，-1表示取消选择
     */
    public final void selectTool(int type)
    {
        // 更新选中状态
        selectedToolIndex = type;
        // -1 deselects both buttons and stops both pulses.
        if (type == -1)
        {
            mPivToolBomb.setSelectStatus(false);
            mPivToolMagic.setSelectStatus(false);
            animateToolScale(mPivToolBomb, 1.0f);
            animateToolScale(mPivToolMagic, 1.0f);
            return;
        }
        // 设置选中视觉效果
        mPivToolBomb.setSelectStatus(type == 0);
        // Any type other than 0 selects the magic button; the focus button never takes part here.
        mPivToolMagic.setSelectStatus(type != 0);
        // 更新动画效果
        animateToolScale(mPivToolBomb, type == 0 ? 1.15f : 1.0f);
        animateToolScale(mPivToolMagic, type != 0 ? 1.15f : 1.0f);
    }

    public final void onToolButtonClick(int type)
    {
        // Re-tapping the tool already selected does nothing, so its pen and pulse are left as they
        // are.
        if (paintView == null || selectedToolIndex == type)
        {
            return;
        }

        if (toolAdapter != null)
        {
            // Clears the color highlight, so a tool and a color are not shown as selected
            // together.
            toolAdapter.setSelectedPosition(-1);
        }
        // The button is highlighted only when the tool has a count; otherwise tryConsumeTool shows
        // the toast.
        if (tryConsumeTool(type))
        {
            selectTool(type);
        }
    }

    public void updateToolBadge(int toolType, int count)
    {
        String label = count > 0 ? String.valueOf(count) : getString(R.string.ad_plus_1);
        // Type 0 is the bomb button and every other type the magic button; the focus label is set
        // by separate code.
        PaintToolView targetView = (toolType == 0) ? mPivToolBomb : mPivToolMagic;
        if (targetView != null)
        {
            targetView.setDotText(label);
        }
    }

    /**
     * Finds the next color not yet completed, searching forward from the given color and then
     * wrapping to the start, and selects it through onItemClick. Example: with colors A, B, C, D,
     * C current, and C and D done, the forward search fails and the wrap finds A at index 0.
     * Nothing happens when every color is done or the color is not in the list.
     */
    public final void scrollToNextUnfinished(int currentColor)
    {
        List<Integer> pixelIds = paintView.getPixelsInfo().colors;
        if (pixelIds == null)
        {
            return;
        }

        // This local shadows the field currentIndex; it is the color's index in the list.
        int currentIndex = pixelIds.indexOf(currentColor);
        if (currentIndex == -1)
        {
            return;
        }

        // 1. 向后查找
        for (int i = currentIndex; i < pixelIds.size(); i++)
        {
            int color = pixelIds.get(i);
            if (!paintView.getPixelsInfo().isCompleted(color))
            {
                // onItemClick takes an adapter position, so headerCount is added; the scroll uses
                // the color index.
                toolAdapter.onItemClick(i + headerCount);
                mRecyclerView.smoothScrollToPosition(i);
                toolAdapter.notifyDataSetChanged();
                return;
            }
        }

        // 2. 循环到开头
        for (int i = 0; i < currentIndex; i++)
        {
            int color = pixelIds.get(i);
            if (!paintView.getPixelsInfo().isCompleted(color))
            {
                toolAdapter.onItemClick(i + headerCount);
                mRecyclerView.smoothScrollToPosition(i);
                toolAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen at once and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示快速涂色对话框
     */
    public final void showQuickPaintDialog()
    {
        // The dialog is built before the check but only shown while the activity is not finishing.
        CMDialog cmDialog = new QuickPaintDialog(this);
        if (!isFinishing())
        {
            cmDialog.show();
        }
    }

    /**
     * 增加道具数量（用于道具赠送）
     */
    public final void addToolCount(int toolType, int count)
    {

        // Hides the gift label that showGivenLabel made visible.
        if (tvToolGiven != null)
        {
            tvToolGiven.setVisibility(View.GONE);
        }

        if (toolType == 0) // 炸弹
        {
            // The stored count is re-read before adding, so the gift adds to the saved value.
            // Example: 2 stored bombs and a gift of 3 store 5.
            bombCount = HintPrefs.getBombCount();
            bombCount += count;
            HintPrefs.setBombCount(bombCount);
            updateToolBadge(0, bombCount);
        }
        else if (1 == toolType) // 魔法棒
        {
            magicCount = HintPrefs.getMagicCount();
            magicCount += count;
            HintPrefs.setMagicCount(magicCount);
            updateToolBadge(1, magicCount);
        }
        else if (2 == toolType) // 高光
        {
            focusCount = HintPrefs.getFocusCount();
            focusCount += count;
            HintPrefs.setFocusCount(focusCount);
            // Focus has no branch in updateToolBadge, so its button label is set here.
            if (mPivToolFocus != null)
            {
                mPivToolFocus.setDotText(focusCount > 0 ? String.valueOf(focusCount) : "+");
            }
        }
    }

    public final void pauseRendering()
    {
        // With no paint view, the drop manager is not paused either.
        if (paintView == null)
        {
            return;
        }
        if (paintView.isRunning())
        {
            paintView.stop();
        }
        if (null != dropManager)
        {
            dropManager.pause();
        }
    }

    @Override
    public void onPause()
    {
        // Painting and drops are paused here; onResume resumes the drops but not the paint view.
        pauseRendering();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (this.adShownFlag)
        {
            Analytics.logMessage("treasure_ct", "展示完广告 但是没执行onAdClose方法");
            this.adShownFlag = false;
        }
        // A pending flag left in HintPrefs is cleared on every resume.
        if (HintPrefs.hasPendingFlag())
        {
            HintPrefs.setPendingFlag(false);
        }
        startTime = System.currentTimeMillis();
        if (null != dropManager)
        {
            dropManager.resume();
        }

    }

    @Override
    public void onDestroy()
    {
        // The listener is removed first, so no drop event reaches this activity while the manager
        // stops and is disabled.
        if (dropManager != null)
        {
            dropManager.removeListener(this);
            dropManager.stopDrop();
            dropManager.setEnabled(false);
        }
        // The endless pulse of a selected bomb or magic tool is cancelled with the screen.
        animateToolScale(mPivToolBomb, 1.0f);
        animateToolScale(mPivToolMagic, 1.0f);

        //上报涂色情况
        EventTracker destroyEvent = EventTracker.create("color", "destroy");
        destroyEvent.putString("pid", picInfo == null ? null : picInfo.getPid());
        destroyEvent.putLong("time", System.currentTimeMillis() - startTime);
        // progress is -1 when no paint view was built, as when the picture was not found.
        destroyEvent.putFloat("progress", paintView == null ? -1 : paintView.getProgress());
        destroyEvent.send();
        super.onDestroy();
    }

    /**
     * Sends a tool-use event named by toolType, with the count left after the use.
     */
    public final void logToolEvent(String toolType, int count)
    {
        EventTracker usePaintToolEvent = EventTracker.create("color", toolType);
        usePaintToolEvent.putString("pid", picInfo.getPid());
        usePaintToolEvent.putInt("leftover", count);
        usePaintToolEvent.send();
    }


    /**
     * Plays the gift animation for tool index 0, 1 or 2, flying toward the bomb, magic or focus
     * button, then shows the rising label that adds the tools. The prop view hops up 20 px and
     * back in 400 ms, then shrinks to a quarter, fades to 0.1 alpha and moves onto the button over
     * 1200 ms.
     */
    public final void showPropDrop(int toolTypeIndex)
    {
        // 容器为空时直接返回
        if (flPropDrop == null)
        {
            return;
        }

        // 加载布局视图
        LayoutInflater.from(this).inflate(R.layout.layout_paint_prop_drop, flPropDrop, true);
        // 定义动画挂载视图
        View animView = flPropDrop.findViewById(R.id.ll_prop);
        // toolTypeIndex must be 0, 1 or 2 to index this table.
        int[] toolIcons = new int[]{R.drawable.ic_bomb_drop, R.drawable.ic_magic_drop, R.drawable.ic_light_drop};

        ImageView imageView = flPropDrop.findViewById(R.id.image_prop);
        imageView.setImageResource(toolIcons[toolTypeIndex]);

        TextView tvPropNum = flPropDrop.findViewById(R.id.tv_prop_num);

        // Three tools are given, or six while pendingGiveIndex is 0 or more.
        int giftNum = 3;
        if (pendingGiveIndex >= 0)
        {
            giftNum = 6;
        }
        tvPropNum.setText(getString(R.string.tool_drop_text, giftNum));

        // 动画执行
        AnimatorSet set = new AnimatorSet();
        // AnimatorSet applies this interpolator to each of its child animations.
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animView, View.SCALE_Y, 1f, 0.25f);
        scaleY.setDuration(1200);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animView, View.SCALE_X, 1f, 0.25f);
        scaleX.setDuration(1200);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(animView, View.ALPHA, 1f, 0.1f);
        alpha.setDuration(1200);

        // 获取目标位置
        View targetView;
        if (toolTypeIndex == 0)
        {
            targetView = mPivToolBomb;
        }
        else if (toolTypeIndex == 1)
        {
            targetView = mPivToolMagic;
        }
        else
        {
            targetView = mPivToolFocus;
        }

        int[] targetLocation = new int[2];
        // Window coordinates give the button's top-left corner; its centre lies half its width and
        // half its height further on.
        targetView.getLocationInWindow(targetLocation);
        // 计算目标中心点坐标
        int targetCenterX = targetLocation[0] + targetView.getWidth() / 2;
        int targetCenterY = targetLocation[1] + targetView.getHeight() / 2;

        // 计算当前动画视图初始中心点
        int parentWidth = flPropDrop.getWidth();
        int parentHeight = flPropDrop.getHeight();
        int startX = parentWidth / 2;
        int startY = parentHeight / 2;
        // 计算移动的距离
        float deltaX = targetCenterX - startX;
        float deltaY = targetCenterY - startY;

        // 平移动画
        ObjectAnimator translateX = ObjectAnimator.ofFloat(animView, View.TRANSLATION_X, 0f, deltaX);
        translateX.setDuration(1200);

        ObjectAnimator translateY = ObjectAnimator.ofFloat(animView, View.TRANSLATION_Y, 0f, deltaY);
        translateY.setDuration(1200);
        ObjectAnimator translationYUp = ObjectAnimator.ofFloat(animView, View.TRANSLATION_Y, 0, -20, 0);
        translationYUp.setInterpolator(new AccelerateDecelerateInterpolator());
        translationYUp.setDuration(400);
        // 组合多个动画
        set.play(translationYUp).before(scaleY).before(scaleX).before(alpha).before(translateX).before(translateY);
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Removes the flown view from the container and then hands over to the rising
                // label.
                if (flPropDrop != null && animView != null)
                {
                    flPropDrop.removeView(animView);
                }
                showGivenLabel(toolTypeIndex);
            }
        });

        // With the 400 ms start delay, the whole sequence takes about 2000 ms: 400 ms delay, 400
        // ms hop and 1200 ms flight.
        set.setStartDelay(400);
        set.start();
    }

    /**
     * Places the gift label near the given tool's button and raises it for one second; the tools
     * are only added from the animator's end or cancel callback.
     */
    public final void showGivenLabel(int toolType)
    {
        // 防止控件为空
        if (mPivToolBomb == null || mPivToolMagic == null || mPivToolFocus == null || tvToolGiven == null)
        {
            return;
        }

        // Six only when pendingGiveIndex is exactly 0, otherwise three.
        int giftCount = 3;
        if (pendingGiveIndex == 0)
        {
            giftCount = 6;
        }
        // 获取按钮在屏幕上的位置
        int[] buttonLocation = new int[2];

        // A toolType outside 0 to 2 leaves the location at 0, 0.
        if (toolType == 0)
        {
            mPivToolBomb.getLocationOnScreen(buttonLocation);
        }
        else if (1 == toolType)
        {
            mPivToolMagic.getLocationOnScreen(buttonLocation);
        }
        else if (2 == toolType)
        {
            mPivToolFocus.getLocationOnScreen(buttonLocation);
        }

        // 设置tvToolGiven的初始位置
        float tvWidth = ScreenUtil.dp2px(this, 20);

        // Example: a button at x 300 and 20 dp at density 3, which is 60 px, put the label at x
        // 360.
        float xPosition = buttonLocation[0] + (tvWidth);
        tvToolGiven.setX(xPosition);

        float tvHeight = ScreenUtil.dp2px(this, 20);

        float startY = buttonLocation[1] - tvHeight;
        // 应用平移
        float moveValue = -ScreenUtil.dp2px(this, 120);
        float moveValueBase = -ScreenUtil.dp2px(this, 60);
        // 设置初始位置后向上平移显示
        tvToolGiven.setY(startY);

        // The label rises from 60 dp to 120 dp above that start, so it stays over the button.
        ObjectAnimator riseAnimator = ObjectAnimator.ofFloat(tvToolGiven, "y", startY + moveValueBase, startY + moveValue);
        riseAnimator.setDuration(1000);
        // Copied to a final local so the anonymous listener can capture it.
        int finalGiftCount = giftCount;
        riseAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Text and visibility are set when the animation starts, so the label first
                // appears already at its raised start position.
                tvToolGiven.setText(String.format(getString(R.string.tool_drop_text), finalGiftCount));
                tvToolGiven.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                addToolCount(toolType, finalGiftCount);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                addToolCount(toolType, finalGiftCount);
            }
        });
        riseAnimator.start();
    }

    @Override
    public void onToolDrop(ToolDropEvent toolDropEvent)
    {

        // 参数校验
        if (toolDropEvent == null )
        {
            return; // 无效事件直接返回
        }
        // Stored so that both the drop layout click and the Lottie click can pick up the tool that
        // is falling now.
        pendingTool = toolDropEvent;
        // Every event delivered here has to be a DropTool. Any other ToolDropEvent makes
        // this cast throw ClassCastException.
        DropTool dropTool = (DropTool) toolDropEvent;
        // The drop's own animation file and image folder are loaded before playing, so each drop
        // shows its own animation.
        lottieNew.setAnimation(dropTool.getAnimationName());
        lottieNew.setImageAssetsFolder(dropTool.getImageFolder());
        lottieNew.setVisibility(View.VISIBLE);
        lottieNew.playAnimation();

        // Drop events are logged per tool family, with number 1 for a single tool and 3 for a
        // triple.
        if (toolDropEvent.getType() == ToolType.PAINT_TOOL_BOMB || toolDropEvent.getType() == ToolType.PAINT_TOOL_BOMB_3)
        {
            EventTracker bombDrop = EventTracker.create("color", "bomb_drop");
            bombDrop.putString("pid", picInfo.getPid());
            bombDrop.putInt("number", toolDropEvent.getType() == ToolType.PAINT_TOOL_BOMB ? 1 : 3);
            bombDrop.send();
        }
        else if (toolDropEvent.getType() == ToolType.PAINT_TOOL_MAGIC || toolDropEvent.getType() == ToolType.PAINT_TOOL_MAGIC_3)
        {
            EventTracker magicDrop = EventTracker.create("color", "wand_drop");
            magicDrop.putString("pid", picInfo.getPid());
            magicDrop.putInt("number", toolDropEvent.getType() == ToolType.PAINT_TOOL_MAGIC ? 1 : 3);
            magicDrop.send();
        }
        else if (toolDropEvent.getType() == ToolType.PAINT_TOOL_FOCUS || toolDropEvent.getType() == ToolType.PAINT_TOOL_FOCUS_3)
        {
            EventTracker hintDrop = EventTracker.create("color", "hint_drop");
            hintDrop.putString("pid", picInfo.getPid());
            hintDrop.putInt("number", toolDropEvent.getType() == ToolType.PAINT_TOOL_FOCUS ? 1 : 3);
            hintDrop.send();
        }
    }

    @Override
    public void onToolRemoved(ToolDropEvent toolDropEvent)
    {

    }

    @OnClick({R.id.iv_close, R.id.piv_tool_focus, R.id.piv_tool_bomb, R.id.piv_tool_magic, R.id.image_paint_brush})
    public void onViewClicked(View view)
    {
        // The focus button clears any bomb or magic selection before the hint runs.
        int id = view.getId();
        if (id == R.id.iv_close)
        {
            finish();
        }
        else if (id == R.id.piv_tool_focus)
        {
            selectTool(-1);
            onHintClick();
        }
        else if (id == R.id.piv_tool_bomb)
        {
            onToolButtonClick(0);
        }
        else if (id == R.id.piv_tool_magic)
        {
            onToolButtonClick(1);
        }
        else if (id == R.id.image_paint_brush)
        {
            showQuickPaintDialog();
        }
    }

    /**
     * Uses one focus hint when one is left: the paint view shows a hint, the count drops and is
     * stored, and the button label updates. With none left, it logs an add click, resets
     * pendingGiveIndex and shows a toast.
     */
    public final void onHintClick()
    {
        if (paintView == null)
        {
            return;
        }
        // The tool selection was just cleared, so the fill pen is restored with it.
        paintView.setPenState(PaintView.PEN_FILL);

        if (focusCount > 0)
        {
            //执行高光操作
            paintView.showHint();

            focusCount--;
            HintPrefs.setFocusCount(focusCount);
            // Zero shows "+", matching the focus label in initTools and addToolCount.
            mPivToolFocus.setDotText(focusCount > 0 ? String.valueOf(focusCount) : "+");

            logToolEvent("hint", focusCount);
        }
        else
        {
            EventTracker hintAddClick = EventTracker.create("color", "hint_add_click");
            hintAddClick.putString("pid", picInfo.getPid());
            hintAddClick.send();
            pendingGiveIndex = -1;
            if (!isFinishing())
            {
                ToastUtils.show(Toast.makeText(PaintActivity.this, R.string.show_ad_failed, Toast.LENGTH_SHORT));
            }
        }

    }
}
