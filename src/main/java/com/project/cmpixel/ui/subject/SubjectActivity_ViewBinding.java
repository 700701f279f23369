/*
 * Connects SubjectActivity's view fields to the inflated layout and the back button to
 * onViewClicked, and unbind undoes both. The constructor fills each field by id through
 * Utils.findRequiredViewAsType, which fails when a view is missing or of another type. unbind
 * clears the target and every bound field, so a second call throws IllegalStateException.
 */
package com.project.cmpixel.ui.subject;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.cmpixel.R;

public class SubjectActivity_ViewBinding implements Unbinder {
  private SubjectActivity target;

  /**
   * Kept so unbind can detach the click listener from the back button.
   */
  private View imageBackView;

  @UiThread
  public SubjectActivity_ViewBinding(final SubjectActivity target, View source) {
    this.target = target;

    View view;
    target.imageTopBg = Utils.findRequiredViewAsType(source, R.id.image_top_bg, "field 'imageTopBg'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.image_back, "method 'onViewClicked'");
    imageBackView = view;
    // DebouncingOnClickListener forwards a click to onViewClicked, which closes the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubjectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind fail the check above.
    this.target = null;

    target.imageTopBg = null;
    target.recyclerView = null;
    target.tvTitle = null;
    target.rlTitle = null;
    target.loadingView = null;
    target.scrollView = null;

    imageBackView.setOnClickListener(null);
    imageBackView = null;
  }
}
