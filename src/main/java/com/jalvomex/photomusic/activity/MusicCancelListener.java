/*
 * The music dialog's cancel button only dismisses the dialog, so the selected music stays as it
 * was.
 */
package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;
import android.view.View;

class MusicCancelListener implements View.OnClickListener {
    final PreAct act;
    final DialogInterface dialog;

    MusicCancelListener(PreAct act, DialogInterface dialog) {
        this.act = act;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
