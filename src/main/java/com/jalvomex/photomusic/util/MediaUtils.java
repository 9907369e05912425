/*
 * Checks that external storage is mounted, prepares the app's folders as FfmpegUtils locates them,
 * and reads durations through FfmpegUtils.
 */
package com.jalvomex.photomusic.util;

import android.content.Context;
import android.os.Environment;

import com.videolib.libffmpeg.FfmpegUtils;

public class MediaUtils {
    public static boolean isAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Makes sure the app's folders exist on the current external storage.
    public static void refresh() {
        // locate runs first so the mkdirs calls below act on the folders for the storage that is
        // present now. mkdirs leaves existing folders as they are.
        FfmpegUtils.locate();
        FfmpegUtils.tempDir.mkdirs();
        FfmpegUtils.audioDir.mkdirs();
        FfmpegUtils.videoDir.mkdirs();
    }

    public static long getDuration(String path) {
        return FfmpegUtils.getDuration(path);
    }
}
