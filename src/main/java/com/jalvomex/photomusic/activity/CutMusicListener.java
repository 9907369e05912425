/*
 * The music dialog is dismissed before the cut screen launches. The launching activity is the one
 * whose onActivityResult later gets request code 101.
 */
package com.jalvomex.photomusic.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/**
 * "Cut music": opens SongActEdit, whose result (101) comes back to the preview.
 */
class CutMusicListener implements View.OnClickListener {
    final PreAct act;
    final DialogInterface dialog;
    final Activity activity;

    CutMusicListener(PreAct act, DialogInterface dialog, Activity activity) {
        this.act = act;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // 101 is the request code that the preview's onActivityResult handles, and MusicOkListener
        // passes the same code.
        activity.startActivityForResult(new Intent(activity, SongActEdit.class), 101);
    }
}
