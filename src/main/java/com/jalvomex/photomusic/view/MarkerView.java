/*
 * Passes input on a marker image to its MarkerListener: a press takes focus and reports the raw x,
 * then moves and the release follow. Gaining focus is reported, and left or right keys report a
 * speed that grows while the key is held. A listener must be set before any touch, focus change or
 * key reaches the view, because every handler calls it.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable marker over the waveform. Touches, left/right keys and focus go to its listener.
 */
public class MarkerView extends ImageView {
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested before the start is reported, so when the marker was not
                // already focused, markerFocus reaches the listener first.
                requestFocus();
                // Raw x is measured on the screen, so it does not shift as the marker moves under
                // the finger.
                listener.markerTouchStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.markerTouchEnd(this);
                break;
        }
        // Returning true for every action keeps the later events of the gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            listener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key moves one pixel more with each repeat.
        int velocity = event.getRepeatCount() + 1;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            listener.markerLeft(this, velocity);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener.markerRight(this, velocity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reported for any released key, not only left and right.
        listener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
