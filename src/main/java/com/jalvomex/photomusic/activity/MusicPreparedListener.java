package com.jalvomex.photomusic.activity;

import android.media.MediaPlayer;

import com.jalvomex.photomusic.model.MusicTrack;

// The prepared player becomes the preview's music, looping like the others.
class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
    final PreAct act;

    MusicPreparedListener(PreAct act, MusicTrack song) {
        this.act = act;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        act.mediaPlayer = player;
    }
}
