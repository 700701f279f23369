/*
 * Connects PicCompleteActivity's view fields to views found in the given root, and clears them
 * again in unbind. No listeners are set here; the activity attaches its own in init. The
 * activity's ViewStub is bound like the other views and is inflated later by the activity.
 */
package com.project.cmpixel.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.project.cmpixel.R;
import com.project.cmpixel.view.ProgressView;

import butterknife.internal.Utils;

/**
 * Holds its activity from construction until unbind; once target is null, the bindings count as
 * cleared.
 */
public class PicCompleteActivity_ViewBinding implements Unbinder {
  public PicCompleteActivity target;

  /**
   * Every lookup is a required one, so a layout without one of these ids fails here; the quoted
   * text names the field for that error.
   */
  @UiThread
  public PicCompleteActivity_ViewBinding(PicCompleteActivity target, View source) {
    this.target = target;

    target.ivProgressPic = Utils.findRequiredViewAsType(source, R.id.iv_pic_progress, "field 'ivProgressPic'", ImageView.class);
    target.llyLevelUpAnim = Utils.findRequiredViewAsType(source, R.id.lly_level_up_anim, "field 'llyLevelUpAnim'", LinearLayout.class);
    target.tvExpUpNum = Utils.findRequiredViewAsType(source, R.id.tv_exp_up_num, "field 'tvExpUpNum'", TextView.class);
    target.llyExpUpAnim = Utils.findRequiredViewAsType(source, R.id.lly_exp_up_anim, "field 'llyExpUpAnim'", LinearLayout.class);
    target.flyLevelExpAnim = Utils.findRequiredViewAsType(source, R.id.fly_level_exp_anim, "field 'flyLevelExpAnim'", FrameLayout.class);
    target.tvLevelTxt = Utils.findRequiredViewAsType(source, R.id.tv_level_txt, "field 'tvLevelTxt'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressView.class);
    target.tvCompleteHints = Utils.findRequiredViewAsType(source, R.id.tv_complete_hints, "field 'tvCompleteHints'", TextView.class);
    target.mTvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'mTvSave'", TextView.class);
    target.mTvBackToHome = Utils.findRequiredViewAsType(source, R.id.tv_back_to_home, "field 'mTvBackToHome'", TextView.class);
    target.mTvSetWallpaper = Utils.findRequiredViewAsType(source, R.id.tv_set_wallpaper, "field 'mTvSetWallpaper'", TextView.class);
    target.mBtnStartNew = Utils.findRequiredViewAsType(source, R.id.btn_start_new, "field 'mBtnStartNew'", Button.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    // The layout id differs from the field name, so a rename on either side must keep this
    // pairing.
    target.mLlyExpContainer = Utils.findRequiredViewAsType(source, R.id.lly_progress_level_container, "field 'mLlyExpContainer'", RelativeLayout.class);
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'viewStub'", ViewStub.class);
  }

  /**
   * A second call throws; target is cleared first, then every field is nulled, so the activity
   * drops its view references.
   */
  @Override
  @CallSuper
  public void unbind() {
    PicCompleteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivProgressPic = null;
    target.llyLevelUpAnim = null;
    target.tvExpUpNum = null;
    target.llyExpUpAnim = null;
    target.flyLevelExpAnim = null;
    target.tvLevelTxt = null;
    target.progressView = null;
    target.tvCompleteHints = null;
    target.mTvSave = null;
    target.mTvBackToHome = null;
    target.mTvSetWallpaper = null;
    target.mBtnStartNew = null;
    target.mIvBack = null;
    target.mLlyExpContainer = null;
    target.viewStub = null;
  }
}
