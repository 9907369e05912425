package com.jalvomex.photomusic.activity;

import android.media.MediaPlayer;

/**
 * Stops the waveform's playback at the end of the song.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SongActEdit edit;

    public PlaybackCompletionListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        edit.stopPlayback();
    }
}
