/*
 * Posted work that starts the preview's playback clock and music.
 */
package com.jalvomex.photomusic.activity;

// Starts the preview.
class ThemeRunnable implements Runnable {
    final PreAct act;

    ThemeRunnable(PreAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.playbackTask.startPlayback();
    }
}
