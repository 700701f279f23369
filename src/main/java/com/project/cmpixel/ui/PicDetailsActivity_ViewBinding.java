/*
 * Fills the activity's ivContentPic and btnGoOn fields and routes clicks on six views to its
 * single onViewClicked handler. The constructor looks up each view by id, keeps a reference to it
 * and sets a listener that forwards the clicked view. unbind reverses this by nulling the two
 * activity fields, removing every listener and dropping the kept views. Before the constructor
 * runs, and again after unbind, those activity fields are null.
 */
package com.project.cmpixel.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.project.cmpixel.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Wires the activity's views and sends every click to onViewClicked. It must be built on the UI
 * thread, and unbind() undoes it once.
 */
public class PicDetailsActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, and a null value is how a second unbind is
     * detected.
     */
    public PicDetailsActivity target;

    /**
     * Kept separately from target.btnGoOn so that unbind can still remove the listener after
     * clearing the activity field.
     */
    public View btnGoOnView;

    public View ivBackView;

    public View ivShareView;

    public View ivResetView;

    public View ivDeleteView;

    public View ivDownloadView;

    @UiThread
    public PicDetailsActivity_ViewBinding(final PicDetailsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.ivContentPic = Utils.findRequiredViewAsType(source, R.id.iv_content_pic, "field 'ivContentPic'", ImageView.class);
        // One lookup serves both the field and the click handler, so the same view is cast, stored
        // and given a listener.
        view = Utils.findRequiredView(source, R.id.btn_go_on, "field 'btnGoOn' and method 'onViewClicked'");
        target.btnGoOn = Utils.castView(view, R.id.btn_go_on, "field 'btnGoOn'", Button.class);
        btnGoOnView = view;
        // DebouncingOnClickListener drops rapid repeat clicks and passes the clicked view to
        // doClick, so onViewClicked can switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The activity holds no field for these views. Each view is kept here only so that unbind() can
        // clear its listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_share, "method 'onViewClicked'");
        ivShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_reset, "method 'onViewClicked'");
        ivResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onViewClicked'");
        ivDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_download, "method 'onViewClicked'");
        ivDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PicDetailsActivity target = this.target;
        // A second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point the activity's view fields are null, so code still running in the
        // activity must not touch them.
        target.ivContentPic = null;
        target.btnGoOn = null;

        // Removing each listener also drops the anonymous class, which holds the activity through
        // target.
        btnGoOnView.setOnClickListener(null);
        btnGoOnView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivShareView.setOnClickListener(null);
        ivShareView = null;
        ivResetView.setOnClickListener(null);
        ivResetView = null;
        ivDeleteView.setOnClickListener(null);
        ivDeleteView = null;
        ivDownloadView.setOnClickListener(null);
        ivDownloadView = null;
    }
}
