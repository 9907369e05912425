/*
 * Waits on a background thread until SerCreatorIma has listed every frame. It then writes those
 * paths with their durations into an ffmpeg concat list and runs ffmpeg on it, adding an optional
 * looped overlay frame and looped music and cutting the output to the slideshow's length.
 * onStartCommand resets the static progress, savedPath and failed fields. onProgress turns
 * ffmpeg's time= output into a percentage of that length, and onSuccess or onFailure records the
 * result and stops the service. The output goes to the video folder under the intent's name, or
 * PreAct.videoName when the intent has none.
 */
package com.jalvomex.photomusic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.activity.PreAct;
import com.jalvomex.photomusic.model.MusicTrack;
import com.videolib.libffmpeg.FfmpegCallback;
import com.videolib.libffmpeg.FfmpegExecutor;
import com.videolib.libffmpeg.FfmpegUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the MP4 from SerCreatorIma's frames once all are written. ProAct reads the progress and
 * the result from the static fields.
 */
public class SerVideoCre extends Service implements FfmpegCallback {
    public static volatile int progress;
    public static volatile String savedPath;
    public static volatile boolean failed;
    private File videoFile;
    /**
     * Video length in seconds. makeVideo sets it before ffmpeg starts; onProgress and the -t cut
     * both use it.
     */
    private float total;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        progress = 0;
        savedPath = null;
        failed = false;
        String name = intent.getStringExtra("VideoName");
        videoFile = new File(FfmpegUtils.videoDir, name != null ? name : PreAct.videoName);
        new Thread(this::makeVideo).start();
        return START_NOT_STICKY;
    }

    private void makeVideo() {
        MyApplication app = MyApplication.getInstance();
        int count = Math.min(app.imageItems.size(), app.imageLimit);
        // Waits until SerCreatorIma has written the last image.
        while (app.selectedPaths.size() < (count - 1) * 22 + 1) {
            SystemClock.sleep(100);
        }
        // An image lasts sliceCount steps, a transition frame one step. "option framerate" keeps
        // the timestamps in ms (the default 25 fps would round the steps). The last file is named
        // twice, or its duration would be dropped.
        float step = MyApplication.secondsPerFrame;
        // Example: 3 images, sliceCount 10 and 0.05 s steps give (30 + 42) * 0.05 = 3.6 seconds.
        total = (count * MyApplication.sliceCount + (count - 1) * 21) * step;
        StringBuilder list = new StringBuilder();
        List<String> paths = new ArrayList<>(app.selectedPaths);
        for (int i = 0; i < paths.size(); i++) {
            list.append("file '").append(paths.get(i)).append("'\noption framerate 1000\nduration ")
                    .append(i % 22 == 0 ? step * MyApplication.sliceCount : step).append('\n');
        }
        list.append("file '").append(paths.get(paths.size() - 1)).append("'\noption framerate 1000\n");
        File listFile = new File(FfmpegUtils.tempDir, "frames.txt");
        try (FileWriter writer = new FileWriter(listFile)) {
            writer.write(list.toString());
        } catch (IOException e) {
            onFailure(e.getMessage());
            return;
        }
        // -safe 0 lets the concat list hold absolute paths.
        List<String> args = new ArrayList<>(Arrays.asList("-f", "concat", "-safe", "0", "-i", listFile.getPath()));
        boolean frame = FfmpegUtils.frameFile.exists();
        if (frame) {
            // Looped: a frame of another pixel format restarts the filters, which would drop a
            // single overlay picture.
            args.addAll(Arrays.asList("-loop", "1", "-i", FfmpegUtils.frameFile.getPath()));
        }
        MusicTrack music = app.getMusic();
        // A track whose file no longer exists is left out, and the video is made without music.
        boolean withMusic = music != null && new File(music.path).exists();
        if (withMusic) {
            // -stream_loop -1 repeats the music without end; the -t cut below ends it with the
            // slides.
            args.addAll(Arrays.asList("-stream_loop", "-1", "-i", music.path));
        }
        args.addAll(Arrays.asList("-filter_complex", (frame ? "[0:v][1:v]overlay," : "[0:v]")
                + "fps=30,scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p[v]", "-map", "[v]"));
        if (withMusic) {
            // Music is input 2 when the frame file takes input 1, and input 1 otherwise.
            args.addAll(Arrays.asList("-map", (frame ? 2 : 1) + ":a", "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-t", String.valueOf(total), "-c:v", "libx264", "-preset", "ultrafast",
                videoFile.getPath()));
        FfmpegExecutor.getInstance(this).execute(args.toArray(new String[0]), this);
    }

    @Override
    public void onProgress(String line) {
        // Example: time=00:00:01.80 with a total of 3.6 s gives 50. Lines without a time leave
        // progress as it was, and the result is capped at 100.
        Matcher m = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)").matcher(line);
        if (m.find()) {
            float seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Float.parseFloat(m.group(3));
            progress = (int) Math.min(100, seconds * 100 / total);
        }
    }

    @Override
    public void onSuccess(String output) {
        progress = 100;
        // Both fields are volatile and progress is written first, so a reader that sees savedPath
        // also sees 100.
        savedPath = videoFile.getPath();
        stopSelf();
    }

    @Override
    public void onFailure(String output) {
        // savedPath stays null on failure.
        failed = true;
        stopSelf();
    }
}
