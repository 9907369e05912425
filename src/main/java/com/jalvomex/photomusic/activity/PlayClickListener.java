package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * Plays the waveform from the start marker, or stops it.
 */
public class PlayClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public PlayClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.onPlay(edit.startPos);
    }
}
