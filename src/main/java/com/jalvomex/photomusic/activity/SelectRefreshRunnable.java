/*
 * Checks the preview player's position against the range bar's selected maximum. It reposts itself
 * every second until the end is reached, then pauses the player, clears previewPlaying and shows
 * the play icon.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.Pro.MahaPro.videos01.videomaker.R;

/**
 * Checks every second while the preview plays; at the range's end it pauses the preview.
 */
public class SelectRefreshRunnable implements Runnable {
    final SongActEdit edit;

    public SelectRefreshRunnable(SongActEdit edit, Context context) {
        this.edit = edit;
    }

    @Override
    public void run() {
        MediaPlayer player = SongActEdit.getPreviewPlayer(edit);
        // This returns without reposting, so the loop ends once playback stops or no player exists
        // and must be posted again to resume.
        if (!edit.previewPlaying || player == null) {
            return;
        }
        // Positions and range values are compared as the same integer units that seekTo receives
        // elsewhere.
        if (player.getCurrentPosition() >= SongActEdit.getRangeSeekBar(edit).getSelectedMaxValue()) {
            player.pause();
            edit.previewPlaying = false;
            edit.playImage.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } else {
            edit.handler.postDelayed(this, 1000);
        }
    }
}
