/*
 * Picks the largest size inside the offered width and height that keeps the screen's proportions,
 * and forces it on the card with exact measure specs.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.jalvomex.photomusic.MyApplication;

/**
 * A CardView as large as fits while keeping the screen's aspect, screenWidth : screenHeight.
 */
public class ScaleCardLayout extends CardView {
    public ScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero height, or a space relatively narrower than the screen, lets width decide.
        // Example: screen 1080 x 1920 offered 540 x 2000 gives 540*1920 < 2000*1080, so height
        // becomes 960. The long products keep the comparison from overflowing.
        if (height == 0 || (long) width * MyApplication.screenHeight < (long) height * MyApplication.screenWidth) {
            height = width * MyApplication.screenHeight / MyApplication.screenWidth;
        } else {
            width = height * MyApplication.screenWidth / MyApplication.screenHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
