/*
 * Shows a locked picture and lets the user unlock it. onCreate logs a show event, loads the
 * picture file with Glide, tints the image view with the locked filter and sets the scaled bitmap
 * once it is ready. The start button logs a click, passes the record to the gallery service's
 * unlockPic and dismisses the dialog. The close button only dismisses.
 */
package com.project.cmpixel.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cm.lib.view.CMDialog;

import com.project.cmpixel.R;

import common.lib.utils.Analytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.pixel.core.bean.PicInfo;
import app.pixel.core.manager.ServiceHub;
import app.pixel.core.manager.gallery.GalleryManager;
import app.pixel.core.base.ThemeColors;
import app.pixel.core.utils.BitmapLoader;

import java.io.File;

public class PictureLockDialog extends CMDialog {

    /**
     * Must be non-null: onCreate reads its file name, and the start button unlocks it.
     */
    public PicInfo picRecord;
    /**
     * Supplies the files directory and the Glide context.
     */
    public AppCompatActivity activity;

    public PictureLockDialog(AppCompatActivity activity, PicInfo picRecord) {
        super(activity);
        this.activity = activity;
        this.picRecord = picRecord;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picture_lock);
        Analytics.logEvent("unlockalert", "show", null);
        // Fetched once here and captured by the start button's lambda.
        GalleryManager galleryManager = ServiceHub.getInstance().getService(GalleryManager.class);

        ImageView closeView = findViewById(R.id.iv_close);
        ImageView imageView = findViewById(R.id.iv_image);
        TextView startView = findViewById(R.id.tv_start);
        String fileName = picRecord.getFileName();
        // The picture is expected at pictures/<fileName> under the app's internal files directory;
        // when that file is absent, the image view stays empty but both buttons still work.
        File file = new File(activity.getFilesDir(), "pictures/" + fileName);
        if (file.exists()) {
            if (imageView != null && activity != null) {
                // The filter is set before loading, so the bitmap is tinted from the first moment
                // it is shown.
                imageView.setColorFilter(ThemeColors.LOCKED_FILTER);
                RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().load(file.getAbsoluteFile());
                // DiskCacheStrategy.NONE stops Glide from writing this load to its disk cache, so
                // each show decodes the file again.
                request.diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
                    // Left empty, so the image view keeps its bitmap when Glide clears this
                    // target.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The fit factor is the smaller of the width and height ratios, taken as
                        // fractions, times 0.7, cast to int. For example, ratios 3.5 and 2.9 give
                        // 2.9 × 0.7 = 2.03, which becomes 2.
                        resource = BitmapLoader.scale(resource, (int) (Math.min((float) imageView.getWidth() / resource.getWidth(), (float) imageView.getHeight() / resource.getHeight()) * 0.7f));
                        imageView.setImageBitmap(resource);
                    }
                });
            }
        }
        if (closeView != null) closeView.setOnClickListener(v -> dismiss());
        if (startView != null) {
            startView.setOnClickListener(v -> {
                Analytics.logEvent("unlockalert", "click", null);
                galleryManager.unlockPic(picRecord);
                dismiss();
            });
        }

        // Back presses and outside touches no longer cancel the dialog, so it closes only through
        // the close and start buttons.
        setCancelable(false);
    }


}
