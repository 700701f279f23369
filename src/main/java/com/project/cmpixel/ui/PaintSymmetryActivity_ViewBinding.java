/*
 * Connects PaintSymmetryActivity's view fields to views found in the given root view and sends
 * clicks on the close icon to the activity's onViewClicked. The constructor does all lookups at
 * once, and unbind reverses them. After unbind the activity holds no bound views and the close
 * icon has no listener.
 */
package com.project.cmpixel.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.project.cmpixel.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds its activity from construction until unbind; a null target is how unbind tells that the
 * bindings were already cleared.
 */
public class PaintSymmetryActivity_ViewBinding implements Unbinder {
  public PaintSymmetryActivity target;

  /**
   * Kept so unbind can detach the click listener, because that listener's closure refers to the
   * activity.
   */
  public View viewIvClose;

  /**
   * Every lookup is a required one, so a layout without one of these ids fails here instead of
   * leaving a null field; the quoted text names the field or method for that error.
   */
  @UiThread
  public PaintSymmetryActivity_ViewBinding(final PaintSymmetryActivity target, View source) {
    this.target = target;

    View view;
    target.mFlColorContainer = Utils.findRequiredViewAsType(source, R.id.fl_color_container, "field 'mFlColorContainer'", FrameLayout.class);
    target.mGpHead = Utils.findRequiredViewAsType(source, R.id.gp_head, "field 'mGpHead'", Group.class);
    target.mFlAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mFlAdContainer'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mIvFocus = Utils.findRequiredViewAsType(source, R.id.iv_focus, "field 'mIvFocus'", AppCompatImageView.class);
    target.mTvFocusCount = Utils.findRequiredViewAsType(source, R.id.tv_focus_count, "field 'mTvFocusCount'", AppCompatTextView.class);
    target.lavPicSuccess = Utils.findRequiredViewAsType(source, R.id.lav_pic_success, "field 'lavPicSuccess'", LottieAnimationView.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.vBtnOkBg = Utils.findRequiredView(source, R.id.v_btn_ok_bg, "field 'vBtnOkBg'");
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
    target.btnSetWallpaper = Utils.findRequiredViewAsType(source, R.id.btn_set_wallpaper, "field 'btnSetWallpaper'", Button.class);
    target.llOK = Utils.findRequiredViewAsType(source, R.id.ll_ok, "field 'llOK'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewIvClose = view;
    // The debouncing listener drops rapid repeat clicks before forwarding one to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * A second call throws; the first clears target before nulling fields, so each view reference is
   * released once.
   */
  @Override
  @CallSuper
  public void unbind() {
    PaintSymmetryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlColorContainer = null;
    target.mGpHead = null;
    target.mFlAdContainer = null;
    target.mRecyclerView = null;
    target.mIvFocus = null;
    target.mTvFocusCount = null;
    target.lavPicSuccess = null;
    target.vBtnOkBg = null;
    target.btnOk = null;
    target.btnSetWallpaper = null;
    target.llOK = null;

    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
