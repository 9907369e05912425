package com.jalvomex.photomusic.view;

/**
 * What a MarkerView reports: touches (raw x), arrow keys and focus.
 */
public interface MarkerListener {
    void markerTouchStart(float x);

    void markerTouchMove(MarkerView marker, float x);

    void markerTouchEnd(MarkerView marker);

    void markerLeft(MarkerView marker, int velocity);

    void markerRight(MarkerView marker, int velocity);

    void markerKeyUp();

    void markerFocus(MarkerView marker);
}
