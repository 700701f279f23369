/*
 * Shows the result screen after a picture is finished. The screen lets the user save the image to
 * the album, set it as wallpaper or move on to the next picture. Values from launch's intent are
 * combined with the level and experience held by ScoreStats to fill a progress bar and, on a
 * level-up, animate a badge. The animation needs measured positions: onGlobalLayout computes them,
 * and onResume starts it either right away or through pendingAnimation once layout happens.
 * onPause resets unfinished animations so they replay. The cached image named "temp" plus picId
 * backs both save and wallpaper.
 */
package com.project.cmpixel.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.project.cmpixel.R;
import com.project.cmpixel.view.ProgressView;
import com.qq.e.comm.util.FileUtil;

import common.lib.utils.Analytics;
import common.lib.utils.GalleryUtils;
import common.lib.utils.JsonHelper;

import app.widget.toast.compat.ToastUtils;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.challenge.ChallengeManager;
import app.pixel.core.manager.repo.PicRepository;
import app.pixel.core.service.score.stats.ScoreStats;
import app.pixel.core.manager.level.LevelManager;
import app.pixel.core.manager.level.LevelManagerImpl;
import app.pixel.core.service.store.ColorPicStore;
import app.pixel.core.service.store.PicStore;
import app.pixel.core.base.BaseActivity;
import app.pixel.core.utils.BitmapFiles;
import app.pixel.core.utils.BitmapLoader;
import app.pixel.core.utils.HintPrefs;
import app.pixel.core.utils.SimpleAnimatorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class PicCompleteActivity extends BaseActivity {

  @BindView(4180)
  public TextView mTvSave;
  @BindView(4132)
  public TextView mTvBackToHome;
  @BindView(4183)
  public TextView mTvSetWallpaper;
  @BindView(2982)
  public Button mBtnStartNew;

  /**
   * Stays -1 when the intent lacks it, which makes init finish the screen at once; it also names
   * the cached image file.
   */
  public int picId;
  /**
   * fromLevel and fromExp describe the state before completion, newLevel and expCapacity the state
   * after, read from ScoreStats; the two Max fields are the bar capacities for fromLevel and
   * newLevel.
   */
  public int fromLevel = 1;
  public int fromExp = 0;
  public int fromLevelMax = 0;
  public int newLevelMax = 0;
  public int newLevel = 1;
  public int expCapacity = 0;

  /**
   * Both stay 0 until the first layout pass; onResume treats a start value of 0 as not measured
   * yet.
   */
  public float levelUpStartY;
  public float levelUpTargetY;
  public Bitmap wallpaperBitmap;
  /**
   * progressDone turns true only when the final animation ends; pendingAnimation records a resume
   * that came before layout, so onGlobalLayout can start the animation.
   */
  public boolean progressDone;
  public boolean pendingAnimation;

  public AnimatorSet levelAnimatorSet;
  public LevelManager levelManager;
  @BindView(3139)
  public ImageView mIvBack;
  @BindView(3082)
  public FrameLayout flyLevelExpAnim;
  @BindView(4162)
  public TextView tvLevelTxt;
  @BindView(3560)
  public ProgressView progressView;
  @BindView(3437)
  public LinearLayout llyLevelUpAnim;
  @BindView(4153)
  public TextView tvExpUpNum;
  @BindView(3438)
  public RelativeLayout mLlyExpContainer;
  @BindView(3436)
  public LinearLayout llyExpUpAnim;
  @BindView(3185)
  public ImageView ivProgressPic;
  @BindView(4142)
  public TextView tvCompleteHints;
  @BindView(4235)
  public ViewStub viewStub;
  /**
   * Null when the chosen store has no next picture; the start button then only shows a toast and
   * finishes.
   */
  public PicInfo pendingPic;
  public ObjectAnimator translateAnimator;

  /**
   * Moves the view left by its own measured width over 500 ms; the animator is kept so onDestroy
   * can cancel it.
   */
  public final void slideOutView(View v) {
    translateAnimator = ObjectAnimator.ofFloat(v, "translationX", 0f, -v.getMeasuredWidth());
    translateAnimator.setDuration(500);
    translateAnimator.start();
  }

  /**
   * The extra keys here must match the ones init reads.
   */
  public static void launch(Context context, int picId, int fromLevel, int fromExp,
      boolean isSymmetry) {
    context.startActivity(new Intent(context, PicCompleteActivity.class)
        .putExtra("picId", picId)
        .putExtra("fromLevel", fromLevel)
        .putExtra("fromExp", fromExp)
        .putExtra("is_symmetry", isSymmetry));
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_pic_progress;
  }

  public boolean isSymmetry = false;
  @Override
  public void init() {
    Intent intent = getIntent();
    picId = -1;
    if (intent != null) {
      picId = intent.getIntExtra("picId", -1);
      fromLevel = intent.getIntExtra("fromLevel", 1);
      fromExp = intent.getIntExtra("fromExp", 0);
      isSymmetry = intent.getBooleanExtra("is_symmetry", false);
    }

    if (-1 == picId) {
      finish();
      return;
    }

    levelManager = ServiceHub.getInstance().createService(LevelManager.class, LevelManagerImpl.class);
    final PicInfo picInfo = PicRepository.getInstance().getPicInfo(picId);
    ChallengeManager challengeManager = ServiceHub.getInstance().getService(ChallengeManager.class);
    // Chooses where the next picture comes from: PicStore for symmetry, ColorPicStore for
    // color-type pictures, and the challenge manager for everything else, including an unknown
    // picInfo.
    if(isSymmetry){
      pendingPic = ServiceHub.getInstance().getService(PicStore.class).getNextPic(picId);
    } else {
      if (picInfo != null && ColorPicStore.TYPE_COLOR == picInfo.getType()){
        pendingPic = ServiceHub.getInstance().getService(ColorPicStore.class).getNextPic(picId);
      }else {
        pendingPic = challengeManager.getNextPic(picId);
      }
    }
    ScoreStats scoreStats = ServiceHub.getInstance().getService(ScoreStats.class);
    newLevel = scoreStats.getLevel();
    expCapacity = scoreStats.getExp();
    fromLevelMax = scoreStats.getMaxExp(fromLevel);
    newLevelMax = scoreStats.getMaxExp(newLevel);
    setLevelText(fromLevel);
    // The experience gain text always shows a fixed 100, not a value computed from the scores.
    tvExpUpNum.setText(String.format(getResources().getString(R.string.exp_up_num_format),"100"));
    if (newLevel>fromLevel){
      String msg = getString(R.string.pic_completed_level_up);
      // Colors one character of the level-up message, the first "4" found in it, with the
      // highlight color.
      int index = msg.indexOf("4");
      ForegroundColorSpan highlightSpan = new ForegroundColorSpan(
              ContextCompat.getColor(PicCompleteActivity.this, R.color.colorHighlight));
      SpannableString spannableFullMessage = new SpannableString(msg);
      spannableFullMessage.setSpan(highlightSpan, index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      tvCompleteHints.setText(spannableFullMessage);
    }else {
      if (isSymmetry){
        tvCompleteHints.setText(R.string.pic_complete_symmetry);
      }else{
        tvCompleteHints.setText(R.string.pic_complete_fighting);
      }
    }

    if (picInfo != null) {
      BitmapLoader.load(ivProgressPic, picInfo.getFileName());
    }
    // Challenge pictures award tools by difficulty: 1 gives 3 of each, 2 gives 5, and any other
    // value gives 8.
    if (picInfo != null&&picInfo.getType() == ChallengeManager.TYPE_CHALLENGE) {
      final int difficulty = challengeManager.getDifficulty();
      int toolCount;
      if(difficulty == 1){
        toolCount = 3;
      }else if(difficulty == 2){
        toolCount = 5;
      }else{
        toolCount = 8;
      }
      // The stub's child views exist only after inflate, so they are looked up through the
      // activity after this call.
      if (viewStub != null) {
        viewStub.inflate();
        TextView tvMagic = findViewById(R.id.tv_magic);
        TextView tvBomb = findViewById(R.id.tv_bmob);
        TextView tvFocus = findViewById(R.id.tv_focus);
        Button btnCollect = findViewById(R.id.btn_collect);
        View stubRoot = findViewById(R.id.stub_root);
        tvMagic.setText(String.format(getString(R.string.alert_tool_given_num), toolCount));
        tvBomb.setText(String.format(getString(R.string.alert_tool_given_num), toolCount));
        tvFocus.setText(String.format(getString(R.string.alert_tool_given_num), toolCount));
        btnCollect.setBackgroundResource(R.drawable.ripper_btn_done);
        btnCollect.setOnClickListener(v -> {
          // The first collect click adds toolCount to the magic, bomb and focus counts, then slides the
          // panel away; later clicks while it slides add nothing.
          v.setOnClickListener(null);
          HintPrefs.setMagicCount(HintPrefs.getMagicCount() + toolCount);
          HintPrefs.setBombCount(HintPrefs.getBombCount() + toolCount);
          Analytics.logMessage("treasure_ct", "complete :mBombCnt" + HintPrefs.getBombCount());
          HintPrefs.setFocusCount(HintPrefs.getFocusCount() + toolCount);
          slideOutView(stubRoot);
        });
        stubRoot.setOnClickListener(v -> {
          // Swallow clicks so they don't reach the views underneath
        });
      }
      // Replaces whichever hint was set above, and hides the experience bar for challenges.
      tvCompleteHints.setText(getString(R.string.pic_completed_challenge));
      mBtnStartNew.setText(getString(R.string.pic_completed_challenge_btn));
      mLlyExpContainer.setVisibility(View.GONE);
    }
    // Runs after the challenge branch, so a symmetry screen ends with the bar INVISIBLE; this
    // keeps its space, unlike GONE.
    if (isSymmetry) {
      mLlyExpContainer.setVisibility(View.INVISIBLE);
    } else {
      flyLevelExpAnim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Removed on the first call so the positions are measured only once.
          flyLevelExpAnim.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          int [] levelLocation = new int[2];
          tvLevelTxt.getLocationInWindow(levelLocation);
          int [] expLocation = new int[2];
          progressView.getLocationInWindow(expLocation);

          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llyLevelUpAnim.getLayoutParams();
          // Centers the badge over the level text: text at x 100 with width 80 and a badge 40 wide
          // gives a margin of 100 + 40 - 20 = 120.
          params.leftMargin = levelLocation[0] + tvLevelTxt.getWidth()/2 - llyLevelUpAnim.getWidth()/2;
          llyLevelUpAnim.setLayoutParams(params);

          FrameLayout.LayoutParams expParams = (FrameLayout.LayoutParams) llyExpUpAnim.getLayoutParams();
          expParams.leftMargin = expLocation[0] + progressView.getWidth()/2 - llyExpUpAnim.getWidth()/2;
          llyExpUpAnim.setLayoutParams(expParams);

          levelUpTargetY = llyLevelUpAnim.getY();
          // The badge starts its own height plus 10 px below its resting place: a y of 300 and a
          // height of 50 give a start of 360.
          levelUpStartY = levelUpTargetY + llyLevelUpAnim.getHeight() + 10f;

          // Starts the animation here only if onResume already ran and found no measured
          // positions.
          if (!progressDone) {
            if (pendingAnimation) {
              animateProgress();
            }
          }
        }
      });
    }

    Analytics.logEvent(isSymmetry ? "symmetry" : "color", "lv_show", null);
    mTvSave.setOnClickListener(v -> saveToAlbum());
    mTvBackToHome.setOnClickListener(v -> onBackPressed());
    mTvSetWallpaper.setOnClickListener(v -> {
      // If the cached file is missing or fails to decode, the wallpaper is left alone, but the
      // click is still reported.
      String cacheFile = "temp" + picId;
      wallpaperBitmap = BitmapFactory.decodeFile(new File(getCacheDir(), cacheFile).getAbsolutePath());
      if (wallpaperBitmap != null) {
        try {
          WallpaperManager.getInstance(this).setBitmap(wallpaperBitmap);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      reportWallpaperClick();
    });
    // Finishes this screen in every branch; for non-symmetry pictures, levelManager is told before
    // the paint screen opens.
    mBtnStartNew.setOnClickListener(v -> {
      if(pendingPic != null){
        if (isSymmetry) {
          PaintSymmetryActivity.start(this, pendingPic.getId());
        } else {
          levelManager.startPic(pendingPic);
          PaintActivity.start(this, pendingPic.getId());
        }
      }else{
        ToastUtils.show(Toast.makeText(this, "游戏通关", Toast.LENGTH_SHORT));
      }
      finish();
    });
    mIvBack.setOnClickListener(view -> onBackPressed());
    mBtnStartNew.setBackgroundResource(R.drawable.ripper_btn_done);

  }
  /**
   * Cancels only a set that is still running.
   */
  public final void cancelAnimatorSet(){
    if (levelAnimatorSet != null && levelAnimatorSet.isRunning()) {
      // A cancelled set still calls onAnimationEnd, which would mark the level-up as done.
      levelAnimatorSet.removeAllListeners();
      levelAnimatorSet.cancel();
    }
  }

  @Override
  public void onBackPressed() {
    Analytics.logEvent(isSymmetry ? "symmetry" : "color", "lv_back_click", null);
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if(translateAnimator != null && translateAnimator.isRunning()){
      translateAnimator.cancel();
    }
    if (progressView != null) {
      progressView.cancelAnimation();
    }
    // Shares the same file name that saveToAlbum and the wallpaper click read.
    String cacheFile = "temp" + picId;
    // Removes the cached image once the screen closes, so saving is only possible while it
    // exists; a screen rebuilt after a rotation keeps it.
    if (isFinishing()) {
      new File(getCacheDir(), cacheFile).delete();
    }
    cancelAnimatorSet();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!isFinishing()) {
      if (!progressDone) {
        pendingAnimation = false;
        resetViews();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!progressDone) {
      // A positive start value means onGlobalLayout has run, so the animation can start now;
      // otherwise it waits for layout.
      if (levelUpStartY > 0) {
        animateProgress();
      } else {
        pendingAnimation = true;
      }
    }
  }

  public final void reportWallpaperClick() {
    final JSONObject json = new JSONObject();
    JsonHelper.put(json, "action", "click");
    Analytics.logEvent(isSymmetry ? "symmetry" : "color", "wallpaper", json);
  }

  /**
   * Restores the pre-completion state: old level text, old capacity and old experience, with the
   * badge hidden at its start position.
   */
  public final void resetViews() {
    cancelAnimatorSet();
    flyLevelExpAnim.setVisibility(View.INVISIBLE);
    llyLevelUpAnim.setY(levelUpStartY);
    llyLevelUpAnim.setAlpha(1);
    setLevelText(fromLevel);
    progressView.setMaxValue(fromLevelMax);
    progressView.setProgress(fromExp);
  }

  /**
   * Needs the storage permission and the cached image; it copies the image into the album under a
   * millisecond timestamp name ending in .jpg, then has the gallery scan the new file.
   */
  public final void saveToAlbum() {
    String cacheFile = "temp" + picId;
    if (ContextCompat.checkSelfPermission(PicCompleteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ToastUtils.show(Toast.makeText(PicCompleteActivity.this, "保存失败，请打开存储权限...", Toast.LENGTH_SHORT));
      return;
    }
    final File albumDir = BitmapFiles.getAlbumDir(ServiceHub.getContext());
    final Calendar calendar = Calendar.getInstance();
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    final String fileName = formatter.format(calendar.getTime()) + ".jpg";

    final File cacheFileObj = new File(getCacheDir(), cacheFile);
    if (!cacheFileObj.exists()) {
      ToastUtils.show(Toast.makeText(PicCompleteActivity.this, "文件被损坏...", Toast.LENGTH_SHORT));
      return;
    }
    File newPicFile = new File(albumDir, fileName);
    final String newPicPath = newPicFile.getAbsolutePath();
    try {
      final FileInputStream input = new FileInputStream(cacheFileObj);
      FileUtil.copyTo(input, newPicFile);
      GalleryUtils.scanFile(ServiceHub.getContext(), newPicPath);
      ToastUtils.show(Toast.makeText(PicCompleteActivity.this, "已保存:" + newPicPath, Toast.LENGTH_SHORT));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  public final void setLevelText(int level) {
    tvLevelTxt.setText(String.format(getString(R.string.progress_level_format), String.valueOf(level)));
  }

  /**
   * Without a level-up, the bar fills from fromExp to expCapacity in 800 ms. With one, it first
   * fills to fromLevelMax in 1500 ms, then restarts at 0 toward expCapacity on the new capacity.
   * For example, with fromExp 40, fromLevelMax 100 and expCapacity 30, the bar goes 40→100, then
   * 0→30.
   */
  public final void animateProgress(){
    progressView.setMaxValue(fromLevelMax);
    if (newLevel > fromLevel) {
      progressView.startProgressAnimation(fromExp, fromLevelMax, 1500, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Skips the second stage if the screen is closing.
          if(null != progressView && !isFinishing()){
            progressView.setMaxValue(newLevelMax);
            progressView.startProgressAnimation(0, expCapacity, 600, null);
            runLevelUpAnimation();
          }
        }
        @Override
        public void onAnimationCancel(Animator animation) {
          progressDone = false;
        }
      });
    } else {
      setLevelText(fromLevel);
      progressView.startProgressAnimation(fromExp, expCapacity, 800, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          progressDone = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          progressDone = false;
        }
      });
    }
  }

  /**
   * The badge rises from levelUpStartY to levelUpTargetY in 200 ms, switching to the new level
   * text as it starts, then fades out in 100 ms after a 400 ms delay; on the level-up path, only
   * this set's end marks the animation done.
   */
  public final void runLevelUpAnimation() {
    flyLevelExpAnim.setVisibility(View.VISIBLE);
    levelAnimatorSet = new AnimatorSet();
    final Animator flyAnim = ObjectAnimator.ofFloat(llyLevelUpAnim, "y", levelUpStartY, levelUpTargetY).setDuration(200);
    flyAnim.addListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        setLevelText(newLevel);
      }
    });
    final Animator alphaOut = ObjectAnimator.ofFloat(llyLevelUpAnim, "alpha", 1.0f, 0.0f).setDuration(100);
    alphaOut.setStartDelay(400);
    levelAnimatorSet.playSequentially(flyAnim, alphaOut);
    levelAnimatorSet.setInterpolator(new DecelerateInterpolator());
    levelAnimatorSet.start();
    // Added after start but before any frame runs, so it still receives the end callback.
    levelAnimatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        progressDone = true;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        progressDone = false;
      }
    });
  }
}
