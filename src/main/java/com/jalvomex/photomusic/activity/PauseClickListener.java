/*
 * Delegates to SongActEdit.stopPlayback, the same call that the stop button and the completion
 * listener make.
 */
package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * Pauses the waveform's playback.
 */
public class PauseClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public PauseClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.stopPlayback();
    }
}
