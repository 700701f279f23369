/*
 * Wires PaintActivity's views from an inflated layout. Each required id is looked up, cast and
 * stored into an activity field, and a missing id or wrong type fails at construction. Five
 * clickable views get debouncing listeners that forward to activity.onViewClicked, and they are
 * also kept in this object's own fields. unbind clears the target, nulls every activity field set
 * in the constructor, and then removes the listeners through those kept references; a second
 * unbind call throws.
 */
package com.project.cmpixel.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.project.cmpixel.R;
import com.project.cmpixel.view.CircularProgressBar;
import com.project.cmpixel.view.PaintToolView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PaintActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
     */
    public PaintActivity target;

    /**
     * Kept so that unbind can remove the click listeners after the activity's own fields have been
     * nulled.
     */
    public View bombToolView;
    public View magicToolView;
    public View focusToolView;
    public View brushToolView;
    /**
     * The close icon is bound only for its click and has no activity field, so this reference is
     * the sole handle unbind has to clear its listener.
     */
    public View closeButton;

    /**
     * Annotated for the UI thread. Every lookup searches under source, and each description string
     * names the field or method in the error raised if an id is missing or has the wrong type.
     */
    @UiThread
    public PaintActivity_ViewBinding(final PaintActivity activity, View source) {
        target = activity;

        activity.mFlColorContainer = Utils.findRequiredViewAsType(source, R.id.fl_color_container, "field 'mFlColorContainer'", FrameLayout.class);
        activity.mGpHead = Utils.findRequiredViewAsType(source, R.id.gp_head, "field 'mGpHead'", Group.class);
        activity.mFlAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mFlAdContainer'", FrameLayout.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
        activity.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", CircularProgressBar.class);
        activity.lottieNew = Utils.findRequiredViewAsType(source, R.id.lottie_new, "field 'lottieNew'", LottieAnimationView.class);

        activity.vpIntroduce = Utils.findRequiredViewAsType(source, R.id.vp_introduce, "field 'vpIntroduce'", ViewPager.class);
        activity.viewPoint = Utils.findRequiredViewAsType(source, R.id.view_point, "field 'viewPoint'", ImageView.class);
        activity.viewPoint2 = Utils.findRequiredViewAsType(source, R.id.view_point2, "field 'viewPoint2'", ImageView.class);
        activity.viewPoint3 = Utils.findRequiredViewAsType(source, R.id.view_point3, "field 'viewPoint3'", ImageView.class);
        activity.ivGuideClose = Utils.findRequiredViewAsType(source, R.id.iv_guide_close, "field 'ivGuideClose'", ImageView.class);
        activity.flGuide = Utils.findRequiredViewAsType(source, R.id.fl_guide, "field 'flGuide'", FrameLayout.class);
        // Fetched as a plain View, with no type check.
        activity.lottieClickView = Utils.findRequiredView(source, R.id.lottie_click_view, "field 'lottieClickView'");

        activity.flPropDrop = Utils.findRequiredViewAsType(source, R.id.fl_prop_drop, "field 'flPropDrop'", FrameLayout.class);
        activity.tvToolGiven = Utils.findRequiredViewAsType(source, R.id.tv_tool_given, "field 'tvToolGiven'", AppCompatTextView.class);
        activity.mDropToolView = Utils.findRequiredViewAsType(source, R.id.drop_tool, "field 'mDropToolView'", AppCompatImageView.class);
        activity.mDropToolNum = Utils.findRequiredViewAsType(source, R.id.tv_drop_num, "field 'mDropToolNum'", TextView.class);
        activity.mLayoutDropTool = Utils.findRequiredViewAsType(source, R.id.layout_drop_tool, "field 'mLayoutDropTool'", ConstraintLayout.class);

        // Found first as a plain View so the same object can both get a listener and be cast to
        // PaintToolView for the activity field; castView fails if the view is not that type.
        View mPivToolBomb = Utils.findRequiredView(source, R.id.piv_tool_bomb, "field 'mPivToolBomb' and method 'onViewClicked'");
        activity.mPivToolBomb = Utils.castView(mPivToolBomb, R.id.piv_tool_bomb, "field 'mPivToolBomb'", PaintToolView.class);
        bombToolView = mPivToolBomb;
        // Butterknife's debouncing listener ignores further clicks until its re-enable post runs
        // on the main thread, so a rapid double tap reaches onViewClicked only once.
        mPivToolBomb.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        // All four tool views and the close icon share one handler, so onViewClicked must tell
        // them apart by the view it receives.
        View mPivToolMagic = Utils.findRequiredView(source, R.id.piv_tool_magic, "field 'mPivToolMagic' and method 'onViewClicked'");
        activity.mPivToolMagic = Utils.castView(mPivToolMagic, R.id.piv_tool_magic, "field 'mPivToolMagic'", PaintToolView.class);
        magicToolView = mPivToolMagic;
        mPivToolMagic.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
        View mPivToolFocus = Utils.findRequiredView(source, R.id.piv_tool_focus, "field 'mPivToolFocus' and method 'onViewClicked'");
        activity.mPivToolFocus = Utils.castView(mPivToolFocus, R.id.piv_tool_focus, "field 'mPivToolFocus'", PaintToolView.class);
        focusToolView = mPivToolFocus;
        mPivToolFocus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });

        activity.layoutTool = Utils.findRequiredViewAsType(source, R.id.layout_tool, "field 'layoutTool'", LinearLayout.class);

        // The brush image is an AppCompatImageView rather than a PaintToolView, but it is wired
        // the same way.
        View imagePaintBrush = Utils.findRequiredView(source, R.id.image_paint_brush, "field 'imagePaintBrush' and method 'onViewClicked'");
        activity.imagePaintBrush = Utils.castView(imagePaintBrush, R.id.image_paint_brush, "field 'imagePaintBrush'", AppCompatImageView.class);
        brushToolView = imagePaintBrush;
        imagePaintBrush.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });

        activity.imageBrushHint = Utils.findRequiredViewAsType(source, R.id.image_brush_hint, "field 'imageBrushHint'", AppCompatImageView.class);
        activity.tvBrushDown = Utils.findRequiredViewAsType(source, R.id.tv_brush_down, "field 'tvBrushDown'", TextView.class);

        // The description mentions only the method, because this view is not stored in the
        // activity.
        View mIvClose = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        closeButton = mIvClose;
        mIvClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target into a local lets the method null the field first and still clear the
        // activity's references.
        PaintActivity activity = target;
        // A second call fails here instead of running again; by then the listener fields below
        // would already be null.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // Nulling these fields drops the activity's hold on the view hierarchy, so activity code
        // that touches them after unbind gets null.
        activity.mFlColorContainer = null;
        activity.mGpHead = null;
        activity.mFlAdContainer = null;
        activity.mRecyclerView = null;
        activity.mProgressBar = null;
        activity.lottieNew = null;

        activity.vpIntroduce = null;
        activity.viewPoint = null;
        activity.viewPoint2 = null;
        activity.viewPoint3 = null;
        activity.ivGuideClose = null;
        activity.flGuide = null;
        activity.lottieClickView = null;

        activity.flPropDrop = null;
        activity.tvToolGiven = null;
        activity.mDropToolView = null;
        activity.mDropToolNum = null;
        activity.mLayoutDropTool = null;
        activity.mPivToolBomb = null;
        activity.mPivToolMagic = null;
        activity.mPivToolFocus = null;

        activity.layoutTool = null;
        activity.imagePaintBrush = null;
        activity.imageBrushHint = null;
        activity.tvBrushDown = null;

        // reset btn
        bombToolView.setOnClickListener(null);
        // Each view is unhooked before its field is nulled, because that field is the only
        // reference to the view left in this method.
        bombToolView = null;
        magicToolView.setOnClickListener(null);
        magicToolView = null;
        focusToolView.setOnClickListener(null);
        focusToolView = null;
        brushToolView.setOnClickListener(null);
        brushToolView = null;

        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
