package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * While playing, seeks 5 s on, not past the played range; else focuses the end marker.
 */
public class ForwardClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public ForwardClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.playing) {
            // The player's clock starts at playOffsetMs in the song.
            int pos = Math.min(edit.player.getCurrentPosition() + edit.playOffsetMs + 5000, edit.playEndMs);
            edit.player.seekTo(pos - edit.playOffsetMs);
        } else {
            edit.endMarker.requestFocus();
            edit.markerFocus(edit.endMarker);
        }
    }
}
