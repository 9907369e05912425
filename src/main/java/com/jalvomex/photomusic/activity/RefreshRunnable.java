package com.jalvomex.photomusic.activity;

/**
 * Every 100 ms, the start and end texts show the markers' times when they moved (not while typed in).
 */
public class RefreshRunnable implements Runnable {
    final SongActEdit edit;

    public RefreshRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        if (edit.startPos != edit.lastStartPos && !edit.startText.hasFocus()) {
            edit.startText.setText(SongActEdit.formatPosition(edit, edit.startPos));
            edit.lastStartPos = edit.startPos;
        }
        if (edit.endPos != edit.lastEndPos && !edit.endText.hasFocus()) {
            edit.endText.setText(SongActEdit.formatPosition(edit, edit.endPos));
            edit.lastEndPos = edit.endPos;
        }
        edit.handler.postDelayed(this, 100);
    }
}
