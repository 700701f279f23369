/*
 * Shows a non-cancelable reward dialog and reports which of two collect buttons was tapped through
 * CollectListener. The caller sets the public fields before the dialog is created. onCreate
 * formats toolCount into both the title and count texts, so titleResId must name a format string
 * that takes one integer.
 */
package com.project.cmpixel.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cm.lib.view.CMDialog;

import com.project.cmpixel.R;

/**
 * 激励奖励显示
 */
public class IncentiveAlert extends CMDialog {

    public int titleResId;
    public int iconResId;
    public int toolCount;
    /**
     * Resolves the string resources in onCreate, so it must be set before the dialog is first
     * shown.
     */
    public Context context;
    public CollectListener listener;

    public interface CollectListener {
        void onCollect();

        void onCollectDouble();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_tool_given);
        AppCompatTextView textTool = findViewById(R.id.text_tool);
        AppCompatTextView toolNum = findViewById(R.id.tv_tool_num);
        AppCompatImageView ivTool = findViewById(R.id.iv_tool);
        textTool.setText(String.format(context.getString(titleResId), toolCount));
        ivTool.setImageResource(iconResId);
        toolNum.setText(String.format(context.getString(R.string.alert_tool_given_num), toolCount));
        AppCompatTextView btnCollect = findViewById(R.id.btn_collect);
        LinearLayout collectDouble = findViewById(R.id.ll_collect_double);
        btnCollect.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCollect();
            }
            dismiss();
        });
        // Unlike the single collect button, this reports the choice without dismissing the dialog.
        collectDouble.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCollectDouble();
            }
        });
        // With cancel disabled, the back key and outside taps do not close the dialog, and the
        // collect handler holds the only dismiss call in this class.
        setCancelable(false);
    }

    protected IncentiveAlert() {
        super(null);
    }
}
