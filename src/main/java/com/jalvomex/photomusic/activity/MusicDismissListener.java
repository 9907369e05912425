package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;

// The preview plays on once the music dialog is gone.
class MusicDismissListener implements DialogInterface.OnDismissListener {
    final PreAct act;

    MusicDismissListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        act.playbackTask.startPlayback();
    }
}
