package com.jalvomex.photomusic.activity;

/**
 * Lays the waveform out again once a marker's focus has settled.
 */
public class MarkerFocusRunnable implements Runnable {
    final SongActEdit edit;

    public MarkerFocusRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        edit.refreshLayout();
    }
}
