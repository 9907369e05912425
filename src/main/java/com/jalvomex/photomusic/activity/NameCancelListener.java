package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;

// The name dialog's cancel: back to the playing preview.
class NameCancelListener implements DialogInterface.OnClickListener {
    final PreAct act;

    NameCancelListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        act.playbackTask.startPlayback();
    }
}
