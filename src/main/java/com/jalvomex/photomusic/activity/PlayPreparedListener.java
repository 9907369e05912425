package com.jalvomex.photomusic.activity;

import android.content.Context;

/**
 * Starts a newly selected song's prepared preview at the range's start.
 */
public class PlayPreparedListener extends PreviewPreparedListener {
    public PlayPreparedListener(SongActEdit edit, Context context) {
        super(edit, context);
    }
}
