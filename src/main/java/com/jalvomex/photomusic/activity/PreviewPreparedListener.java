/*
 * Fires when the song preview's MediaPlayer is prepared. It seeks to the range bar's selected
 * minimum and starts playing from there.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Starts the prepared preview at the range's start.
 */
public class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {
    final SongActEdit edit;

    public PreviewPreparedListener(SongActEdit edit, Context context) {
        this.edit = edit;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The seek comes before start so that playback begins at the range's start instead of at
        // 0.
        player.seekTo(SongActEdit.getRangeSeekBar(edit).getSelectedMinValue());
        player.start();
    }
}
