package com.jalvomex.photomusic.activity;

// Prepares the music off the UI thread, then starts the preview on it.
class ThemeThread extends Thread {
    final PreAct act;

    ThemeThread(PreAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        act.prepareMusic();
        act.runOnUiThread(new ThemeRunnable(act));
    }
}
