/*
 * A RecyclerView decoration that, on each draw pass, paints the given drawable as a horizontal
 * strip starting at each visible child's bottom edge. The strip spans the parent's width inside
 * its left and right padding and is as tall as the drawable's intrinsic height.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Draws the drawable as a line under each item.
class DividerDecoration extends RecyclerView.ItemDecoration {
    final Drawable divider;

    DividerDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only children that are currently laid out are visited, so off-screen items get no
        // divider until they are shown.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // For example, a child whose bottom is at 120 with a 2 px drawable gets bounds from y
            // 120 to y 122.
            divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
