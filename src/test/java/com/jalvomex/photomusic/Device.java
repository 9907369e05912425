/*
 * Gives the Robolectric tests a device that the app can use. prepare mounts external storage,
 * reports a gigabyte of free space, registers a media provider under the "media" authority and
 * makes each media player report a 60-second, instantly prepared source. photo and song write real
 * files into the public Pictures and Music folders, and song also adds an audio row to the media
 * store. idle and idleUntil move the main looper's clock so that posted work runs. Each test class
 * calls prepare in its setup before it uses the other helpers.
 */
package com.jalvomex.photomusic;

import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreProvider;
import com.jalvomex.photomusic.model.MusicTrack;
import com.videolib.libffmpeg.FfmpegUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The part a device plays for the app under Robolectric: mounted storage with free space, the media
 * store, media players that know the files, and time passing on the main thread.
 */
public final class Device {
    /**
     * Every ShadowMediaPlayer source gets MediaInfo(60_000, 0), a duration of 60,000 ms and no
     * preparation delay, whatever the file really holds.
     */
    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1L << 30 is 1,073,741,824 bytes, which freeSpace turns into 262,144 blocks of 4096
        // bytes.
        freeSpace(1L << 30);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /**
     * Reports the same count as total, free and available blocks for the data directory, so all
     * three read back as bytes rounded down to a multiple of 4096.
     */
    public static void freeSpace(long bytes) {
        // Example: 100L << 20 = 104,857,600 bytes / 4096 = 25,600 blocks, exactly 100 MB again;
        // the int cast holds up to 2^31 − 1 blocks, about 8 TiB.
        int blocks = (int) (bytes / 4096);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    /**
     * Writes a 640×480 JPEG filled with one colour at quality 95 and overwrites any file of the
     * same name; JPEG is lossy, so pixels read back near the colour, not exactly on it.
     */
    public static File photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".jpg");
        // The public Pictures folder may not exist yet in the test's storage, and FileOutputStream
        // would fail without it.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Makes a real 440 Hz tone of the given seconds with the ffmpeg binary on the host's PATH,
     * with the container chosen by ext, then registers it in the media store and returns a
     * matching MusicTrack.
     */
    public static MusicTrack song(String name, int seconds, String ext) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name + "." + ext);
        file.getParentFile().mkdirs();
        // -nostdin keeps ffmpeg from waiting on input, -y overwrites an earlier file, and
        // inheritIO sends ffmpeg's errors to the test output.
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, file.getAbsolutePath()).inheritIO().start();
        if (process.waitFor() != 0) {
            fail("ffmpeg could not make " + file);
        }
        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        // The duration is measured from the written file rather than taken from seconds, so the
        // row and the returned track carry the value FfmpegUtils reports.
        values.put("duration", FfmpegUtils.getDuration(file.getAbsolutePath()));
        values.put("is_music", 1);
        values.put("mime_type", "audio/" + ext);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The track is built from the same values as the row, not read back from the provider.
        MusicTrack track = new MusicTrack();
        track.title = name;
        track.path = file.getAbsolutePath();
        track.duration = values.getAsLong("duration");
        return track;
    }

    // Lets time pass on the main thread, 50 ms a step, while other threads work, until done.
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline is wall-clock time; if done already holds, the method returns without
        // idling at all.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms");
            }
            // Each pass moves the looper 50 ms but sleeps only 10 ms of real time for background
            // threads, so looper time runs ahead: a 20000 ms timeout can span up to about 100 s of
            // main-thread time.
            idle(50);
            Thread.sleep(10);
        }
    }

    /**
     * Runs every main-looper task that falls due within the next ms of looper time.
     */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
