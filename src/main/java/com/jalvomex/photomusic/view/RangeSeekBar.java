/*
 * Holds four millisecond values: the bar's absolute range and the selected min and max. A touch
 * maps linearly onto the absolute range across the track between the thumb radii. The thumb nearer
 * the press is chosen on ACTION_DOWN and follows the finger without passing the other, and only
 * ACTION_UP notifies the listener. The setters only store and redraw, so callers keep values
 * inside the range and min at most max.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A bar with two thumbs selecting a range of values (milliseconds), shown as m:ss at its ends. A
 * drag moves the nearer thumb; when it ends the listener hears the new range.
 */
public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius. The track is inset by it at both ends, so a thumb at either extreme is drawn
     * whole.
     */
    private final float radius;
    private int absoluteMin;
    private int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        paint.setStrokeWidth(4 * density);
        paint.setTextSize(11 * density);
    }

    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        selectedMin = value;
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        selectedMax = value;
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fraction of the way along the track, clamped to 0..1 below. Example: width 216 with
        // radius 8 and x = 108 gives 0.5, which is 30000 on a 0 to 60000 range.
        float f = (event.getX() - radius) / (getWidth() - 2 * radius);
        int value = absoluteMin + Math.round(Math.max(0, Math.min(1, f)) * (absoluteMax - absoluteMin));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Ties go to the max thumb: with min 10000, max 20000 and a press at 15000, both gaps
            // are 5000, so max moves.
            draggingMin = value - selectedMin < selectedMax - value;
        }
        if (draggingMin) {
            // Clamping against the other thumb keeps min at most max.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line sits at 35% of the height, leaving room for the time labels drawn at the
        // bottom.
        float y = getHeight() * 0.35f;
        float left = xOf(selectedMin);
        float right = xOf(selectedMax);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFFE91E63);
        canvas.drawLine(left, y, right, y, paint);
        canvas.drawCircle(left, y, radius, paint);
        canvas.drawCircle(right, y, radius, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(format(selectedMin), 0, getHeight() - 2, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(format(selectedMax), getWidth(), getHeight() - 2, paint);
    }

    private float xOf(int value) {
        // Math.max(1, ...) avoids dividing by zero when the range is empty, for example before
        // setRangeValues is called.
        return radius + (getWidth() - 2 * radius) * (value - absoluteMin) / Math.max(1, absoluteMax - absoluteMin);
    }

    private static String format(int ms) {
        // Minutes are not wrapped into hours: 125000 ms shows as 2:05, and 3725000 ms as 62:05.
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
