/*
 * Makes the end marker visible through SongActEdit, then restores it to full opacity.
 */
package com.jalvomex.photomusic.activity;

/**
 * Shows the end marker again.
 */
public class ShowEndMarkerRunnable implements Runnable {
    final SongActEdit edit;

    public ShowEndMarkerRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        SongActEdit.setEndMarkerVisible(edit);
        edit.endMarker.setAlpha(255);
    }
}
