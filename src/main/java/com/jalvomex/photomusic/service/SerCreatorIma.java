/*
 * Renders numbered PNG frames into the temp folder on a background thread, adding each file's path
 * to the app's selectedPaths once it is written. Each start command interrupts and waits for the
 * previous render, clears the list, and renders again with the theme named in the intent. Names
 * are theme_index, with images at multiples of 22 and 21 transition frames before each image after
 * the first, so the list grows in playback order. A render ends early when its thread is
 * interrupted, STOP is set, an image edit is requested or a write fails. SerVideoCre waits for the
 * list to reach its full length.
 */
package com.jalvomex.photomusic.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.IBinder;

import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.util.BitmapUtils;
import com.jalvomex.photomusic.util.StateStore;
import com.videolib.libffmpeg.FfmpegUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders the preview frames: image i at path index i * 22, then 21 transition frames to image
 * i + 1 drawn by the selected theme.
 */
public class SerCreatorIma extends Service {
    public static final String[] THEMES = {"Fade", "Slide", "Zoom"};
    /**
     * Static, so a later start command can end a render that an earlier one began.
     */
    private static Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The previous render ends before the list is cleared, so two themes never mix.
        if (worker != null) {
            worker.interrupt();
            try {
                // Blocks onStartCommand on the main thread until the old worker returns at its
                // next save check.
                worker.join();
            } catch (InterruptedException e) {
            }
        }
        MyApplication app = MyApplication.getInstance();
        app.selectedPaths.clear();
        String theme = intent.getStringExtra("selected_theme");
        worker = new Thread(() -> render(app, theme));
        worker.start();
        return START_NOT_STICKY;
    }

    private static void render(MyApplication app, String theme) {
        // Only the first imageLimit images are used. With 3 images and a limit of 2, files 0 to 22
        // are written.
        int count = Math.min(app.imageItems.size(), app.imageLimit);
        Bitmap previous = null;
        for (int i = 0; i < count; i++) {
            Bitmap image = BitmapUtils.fitBitmap(BitmapFactory.decodeFile(app.imageItems.get(i).path),
                    MyApplication.screenWidth, MyApplication.screenHeight);
            // The first image has no predecessor, so transitions begin with the second. Their
            // names sit just below that image's index: for i = 2, k = 1..21 gives 23..43, and the
            // image itself is 44.
            for (int k = 1; previous != null && k <= 21; k++) {
                Bitmap frame = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                // t = k / 22 runs from 1/22 to 21/22, so neither end image is drawn again as a
                // transition frame.
                drawTransition(new Canvas(frame), theme, previous, image, k / 22f);
                if (!save(app, frame, theme + "_" + (i * 22 - 22 + k))) {
                    return;
                }
            }
            if (!save(app, image, theme + "_" + i * 22)) {
                return;
            }
            previous = image;
        }
    }

    // Draws the step t (0 to 1) of the change from a to b.
    private static void drawTransition(Canvas canvas, String theme, Bitmap a, Bitmap b, float t) {
        int w = a.getWidth();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if ("Slide".equals(theme)) {
            // Slide: a moves left by t of the width while b enters from the right edge. At t = 0.5
            // each shows half.
            canvas.drawBitmap(a, -t * w, 0, paint);
            canvas.drawBitmap(b, w - t * w, 0, paint);
        } else if ("Zoom".equals(theme)) {
            canvas.drawBitmap(a, 0, 0, paint);
            // Zoom: b grows around the centre, drawn over a, from nothing at t = 0 towards full
            // size.
            canvas.scale(t, t, w / 2f, a.getHeight() / 2f);
            canvas.drawBitmap(b, 0, 0, paint);
        } else {
            canvas.drawBitmap(a, 0, 0, paint);
            // Fade, and any unknown theme name: b is drawn over a at opacity t, e.g. alpha 127 at
            // t = 0.5.
            paint.setAlpha((int) (t * 255));
            canvas.drawBitmap(b, 0, 0, paint);
        }
    }

    // Writes one frame and lists it; false once rendering has to stop.
    private static boolean save(MyApplication app, Bitmap frame, String name) {
        // Checked before every write, so an interruption, STOP or an edit request ends the render
        // within one frame.
        if (Thread.currentThread().isInterrupted() || StateStore.getInstance().getBoolean("STOP")
                || MyApplication.isImageEditRequested) {
            return false;
        }
        File file = new File(FfmpegUtils.tempDir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
        // The path is added only after the stream is closed, so each listed path names a file that
        // has already been written.
        app.selectedPaths.add(file.getPath());
        return true;
    }
}
