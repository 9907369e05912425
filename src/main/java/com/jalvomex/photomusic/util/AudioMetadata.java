/*
 * Does all its work in the constructor. The retriever is released whether or not reading succeeds,
 * and any failure to read sends the title to the file-name fallback.
 */
package com.jalvomex.photomusic.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * The title tag of an audio file, or its name without extension when it has none.
 */
public class AudioMetadata {
    public String title;

    public AudioMetadata(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (RuntimeException e) {
            title = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(title)) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that starts with a dot whole: ".mp3" stays ".mp3", while
            // "song.live.mp3" becomes "song.live".
            title = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
