package com.jalvomex.photomusic.activity;

import android.view.View;

/**
 * Selects and plays the next song, staying on the last one.
 */
public class NextClickListener implements View.OnClickListener {
    final SongActEdit edit;

    public NextClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.songs != null && edit.songs.size() > 0) {
            if (edit.currentIndex < edit.songs.size() - 1)
                edit.currentIndex += 1;
            edit.selectSong(edit.currentIndex, true);
        }
    }
}
