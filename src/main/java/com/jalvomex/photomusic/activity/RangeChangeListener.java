/*
 * When the range bar's values change, the song preview seeks to the new minimum. The maximum is
 * not used here.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalvomex.photomusic.view.RangeSeekBar;

/**
 * A moved range takes the preview to its new start.
 */
public class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    final SongActEdit edit;

    public RangeChangeListener(SongActEdit edit, Context context) {
        this.edit = edit;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        MediaPlayer player = SongActEdit.getPreviewPlayer(edit);
        // The player can be null, and in that case the change is only kept on the bar.
        if (player != null) {
            player.seekTo(minValue);
        }
    }
}
