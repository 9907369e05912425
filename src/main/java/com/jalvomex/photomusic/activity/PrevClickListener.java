package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * Selects and plays the previous song, staying on the first one.
 */
public class PrevClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public PrevClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.songs != null && edit.songs.size() > 0) {
            if (edit.currentIndex > 0)
                edit.currentIndex -= 1;
            edit.selectSong(edit.currentIndex, true);
        }
    }
}
