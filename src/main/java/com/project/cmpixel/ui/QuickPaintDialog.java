/*
 * Offers to start quick painting. onCreate shows a text whose last seven characters are colored,
 * logs "show", and wires a start button and a close button. Start logs "click" and calls
 * listener.onStart only when a listener has been assigned, then dismisses either way. Close logs
 * "close" and dismisses. Every log is sent as a color/brush event carrying the action in its JSON.
 */
package com.project.cmpixel.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cm.lib.view.CMDialog;

import com.project.cmpixel.R;

import common.lib.utils.Analytics;
import common.lib.utils.JsonHelper;

import org.json.JSONObject;

public class QuickPaintDialog extends CMDialog {

    /**
     * The activity passed to the constructor; it is used only to read the content string.
     */
    public Context context;

    /**
     * Assigned by the caller after construction; while it is null, the start button just dismisses
     * and logs nothing.
     */
    public ColorStartListener listener;

    public final void logAction(String action) {
        JSONObject object = new JSONObject();
        JsonHelper.put(object, "action", action);
        Analytics.logEvent("color", "brush", object);
    }

    public QuickPaintDialog(AppCompatActivity activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_paint);
        logAction("show");
        TextView contentTv = findViewById(R.id.tv_content);
        String contentStr = context.getString(R.string.tv_quick_paint_content);
        SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
        // Highlight the last seven characters of the text
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#00C1CA"));
        // The string needs at least seven characters, or the negative start index makes setSpan
        // throw; for a 20-character text, indices 13 to 20 are colored.
        builder.setSpan(span, contentStr.length() - 7, contentStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        contentTv.setText(builder);
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (listener != null) {
                logAction("click");
                listener.onStart();
            }
            dismiss();
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            logAction("close");
            dismiss();
        });

        // With cancelable off, back presses and outside touches do not close the dialog; only its
        // two buttons do.
        setCancelable(false);
    }

    /**
     * Callback for the start button; it runs before the dialog dismisses.
     */
    public interface ColorStartListener {

        void onStart();

    }


}
