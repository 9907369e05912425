/*
 * Delegates to SongActEdit.stopPlayback, the same call that the pause button makes.
 */
package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * Stops the waveform's playback.
 */
public class StopClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public StopClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.stopPlayback();
    }
}
