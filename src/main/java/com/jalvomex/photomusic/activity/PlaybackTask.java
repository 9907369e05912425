package com.jalvomex.photomusic.activity;

import android.view.View;

import com.jalvomex.photomusic.MyApplication;

/**
 * The preview clock: while playing, advanceFrame runs every secondsPerFrame.
 */
public class PlaybackTask implements Runnable {
    final PreAct act;
    public boolean playing;

    PlaybackTask(PreAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.advanceFrame();
        act.handler.postDelayed(this, (long) (MyApplication.secondsPerFrame * 1000));
    }

    void startPlayback() {
        playing = true;
        act.playPauseButton.setVisibility(View.GONE);
        act.handler.removeCallbacks(this);
        act.handler.post(this);
        PreAct.resumeMusic(act);
    }

    void pausePlayback() {
        playing = false;
        // Null only when onCreate stopped early (no storage) and the layout was never read.
        if (act.playPauseButton != null) {
            act.playPauseButton.setVisibility(View.VISIBLE);
        }
        act.handler.removeCallbacks(this);
        PreAct.pauseMusic(act);
    }

    // Rewinds the music and the seek bar; the callers reset the indexes and the ticks go on.
    public void resetPlayback() {
        if (act.mediaPlayer != null) {
            act.mediaPlayer.seekTo(0);
        }
        act.playSeekBar.setProgress(0);
    }
}
