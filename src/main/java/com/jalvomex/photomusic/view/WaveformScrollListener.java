package com.jalvomex.photomusic.view;

/**
 * What a WaveformView reports: each draw, touches (x in the view) and flings.
 */
public interface WaveformScrollListener {
    void waveformDraw();

    void waveformTouchStart(float x);

    void waveformTouchMove(float x);

    void waveformTouchEnd();

    void waveformFling(float vx);
}
