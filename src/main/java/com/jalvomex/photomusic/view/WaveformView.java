/*
 * Draws the SoundFile as vertical lines, one per frame starting at offset, scaled so that the
 * loudest frame fills half the height. Those heights are cached until a new file is set. The owner
 * positions the view through setParameters and setPlayback, in frame units, and converts times
 * with the pixel and second helpers, which need a SoundFile; initialized tells the owner one is
 * set. Touches and flings go to the listener, and every onDraw ends by calling waveformDraw, so a
 * listener must be set before the view is touched or drawn.
 */
package com.jalvomex.photomusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.audio.soundfile.SoundFile;

/**
 * The song's waveform, one pixel per frame of its SoundFile, the selection between the markers in
 * another colour, the playhead and a label at each second. Blank until a SoundFile is set. Touches,
 * flings and each draw go to its listener.
 */
public class WaveformView extends View {
    // Half-heights of the columns, recomputed on the next draw when null
    public int[] cachedLevels;
    /**
     * Set by the owner; it spaces each second label from its line.
     */
    public float density = 1f;
    /**
     * The label baseline sits at this paint's text size from the top.
     */
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean initialized;
    private final Paint linePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformScrollListener listener;
    private SoundFile soundFile;
    private int selectionStart;
    private int selectionEnd;
    private int offset;
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        selectedPaint.setColor(0xFF1976D2);
        playbackPaint.setColor(Color.RED);
        textPaint.setColor(Color.BLACK);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Reported alongside the touch events, because onTouchEvent hands every event to
                // the detector first.
                listener.waveformFling(vx);
                return true;
            }
        });
    }

    public void setListener(WaveformScrollListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Dropping the cache makes onDraw rescale for the new file.
        cachedLevels = null;
        initialized = true;
    }

    public int maxPos() {
        return soundFile.getNumFrames();
    }

    // There is one zoom level only.
    public boolean canZoomIn() {
        return false;
    }

    public boolean canZoomOut() {
        return false;
    }

    public double pixelsToSeconds(int pixels) {
        // One pixel is one frame. Example: 1152 samples per frame at 44100 Hz makes 100 pixels
        // about 2.61 s.
        return pixels * (double) soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
    }

    public int pixelsToMillisecs(int pixels) {
        // Adding 0.5 before truncating rounds to the nearest millisecond.
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int secondsToFrames(double seconds) {
        // Rounds to the nearest frame; with the numbers above, 2.0 s is 76.56 frames and becomes
        // 77.
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToFrames(msecs * 0.001);
    }

    // -1 hides the playhead.
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public void setParameters(int start, int end, int offset) {
        // start and end bound the highlighted frames, with end excluded; offset is the frame drawn
        // at x = 0.
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mid = getMeasuredHeight() / 2;
        if (soundFile != null) {
            if (cachedLevels == null) {
                int[] gains = soundFile.getFrameGains();
                // Starting at 1 avoids a division by zero for a silent file.
                int max = 1;
                for (int gain : gains) {
                    max = Math.max(max, gain);
                }
                cachedLevels = new int[gains.length];
                for (int i = 0; i < gains.length; i++) {
                    // Example: with mid 100 and a loudest gain of 50, a gain of 25 draws 50 px
                    // above and below the middle.
                    cachedLevels[i] = gains[i] * mid / max;
                }
            }
            // Stops at the view's right edge or the file's last frame, whichever comes first.
            for (int i = 0; i < getMeasuredWidth() && offset + i < cachedLevels.length; i++) {
                int x = offset + i;
                Paint paint = x >= selectionStart && x < selectionEnd ? selectedPaint : linePaint;
                canvas.drawLine(i, mid - cachedLevels[x], i, mid + cachedLevels[x] + 1, paint);
                if (x == playbackPos) {
                    canvas.drawLine(i, 0, i, getMeasuredHeight(), playbackPaint);
                }
                int second = (int) pixelsToSeconds(x);
                // A label goes where the whole-second count changes from the previous frame, so
                // frame 0 never gets one.
                if (x > 0 && second != (int) pixelsToSeconds(x - 1)) {
                    canvas.drawText(String.valueOf(second), i + 2 * density, textPaint.getTextSize(), textPaint);
                }
            }
        }
        // Called even while no SoundFile is set.
        listener.waveformDraw();
    }
}
