/*
 * A dialog that sets its guide layout when created and dismisses itself when the close view is
 * tapped. The activity passed in goes straight to the superclass.
 */
package com.project.cmpixel.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cm.lib.view.CMDialog;

import com.project.cmpixel.R;

/**
 * Explains the symmetry pictures; shown once, on the first symmetry picture. The close control
 * dismisses it.
 */
public class SymmetryGuideDialog extends CMDialog {

    public SymmetryGuideDialog(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_symmetry_guide);
        findViewById(R.id.iv_guide_close).setOnClickListener(v -> dismiss());
    }
}
