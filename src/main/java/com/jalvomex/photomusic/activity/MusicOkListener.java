package com.jalvomex.photomusic.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * The music dialog's OK: a picked song becomes the music and the preview restarts with it.
 */
class MusicOkListener implements View.OnClickListener {
    final PreAct act;
    final DialogInterface dialog;

    MusicOkListener(PreAct act, DialogInterface dialog) {
        this.act = act;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (act.app.pendingSong != null) {
            act.app.selectedMusic = act.app.pendingSong;
            // The video gets it too (restartMusic only changes the preview's player).
            act.app.setMusic(act.app.selectedMusic);
            act.onActivityResult(101, Activity.RESULT_OK, null);
        }
        dialog.dismiss();
    }
}
