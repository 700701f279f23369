/*
 * Frame layout whose reported height is the tallest measured height its first child has had, so it
 * keeps its space when a later child is shorter. The hierarchy listener it installs has empty
 * callbacks.
 */
package com.project.cmpixel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdFrameLayout extends FrameLayout {

    public AdFrameLayout(@NonNull Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupHierarchyListener();
    }

    private void setupHierarchyListener() {
        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                                         @Override
                                         public void onChildViewAdded(View parent, View child) {
                                         }

                                         @Override
                                         public void onChildViewRemoved(View parent, View child) {
                                         }
                                     });
    }

    /**
     * Stays 0 until a child is measured, so with no children the layout reports height 0 or the
     * last maximum.
     */
    private int lastMaxChildHeight = 0;
    // The height only ever grows to the tallest first child seen so far
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so the child's measured height is current. Example: a
        // first child of 250 px, later replaced by one of 180 px, keeps the height at 250.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            lastMaxChildHeight = Math.max(child.getMeasuredHeight(), lastMaxChildHeight);
        }
        setMeasuredDimension(getMeasuredWidth(), lastMaxChildHeight);
    }
}
