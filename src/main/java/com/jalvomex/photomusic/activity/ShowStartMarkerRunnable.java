/*
 * Makes the start marker visible through SongActEdit, then sets its alpha to 255, fully opaque.
 */
package com.jalvomex.photomusic.activity;

/**
 * Shows the start marker again.
 */
public class ShowStartMarkerRunnable implements Runnable {
    final SongActEdit edit;

    public ShowStartMarkerRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        SongActEdit.setStartMarkerVisible(edit);
        edit.startMarker.setAlpha(255);
    }
}
