package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The name dialog's OK: a loaded full ad shows first and its close makes the video; with none,
 * the video is made at once.
 */
class SaveNameListener implements DialogInterface.OnClickListener {
    final PreAct act;
    final EditText input;

    SaveNameListener(PreAct act, EditText input) {
        this.act = act;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        act.fileName = input.getText().toString().trim();
        if (act.fullAd.a()) {
            act.fullAd.b();
        } else {
            PreAct.createVideo(act, input);
        }
    }
}
