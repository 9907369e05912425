/*
 * Any button of the error dialog finishes SongActEdit, because the button identifier is ignored.
 */
package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;

/**
 * Closes the screen after an error.
 */
public class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final SongActEdit edit;

    public ErrorDialogOkListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        edit.finish();
    }
}
