package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * While playing, seeks 5 s back, not before the played range; else focuses the start marker.
 */
public class RewindClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public RewindClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.playing) {
            // The player's clock starts at playOffsetMs in the song.
            int pos = Math.max(edit.player.getCurrentPosition() + edit.playOffsetMs - 5000, edit.playStartMs);
            edit.player.seekTo(pos - edit.playOffsetMs);
        } else {
            edit.startMarker.requestFocus();
            edit.markerFocus(edit.startMarker);
        }
    }
}
