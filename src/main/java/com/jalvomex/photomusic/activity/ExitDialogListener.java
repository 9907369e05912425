/*
 * Confirming the exit dialog puts STOP = true in the shared StateStore and then finishes PreAct.
 */
package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;

import com.jalvomex.photomusic.util.StateStore;

// Confirmed back: rendering stops and the preview closes.
class ExitDialogListener implements DialogInterface.OnClickListener {
    final PreAct act;

    ExitDialogListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is written before finish, so it is set by the time the activity starts to
        // close.
        StateStore.getInstance().put("STOP", true);
        act.finish();
    }
}
