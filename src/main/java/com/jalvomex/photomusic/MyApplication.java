/*
 * Holds the state the screens share through one Application object. The static fields carry the
 * screen size, the preview pace and screen-tracking flags, and instance fields carry the chosen
 * images, music and theme. onCreate publishes the instance, reads the display size and derives the
 * pace from defaultSeconds before calling MediaUtils.refresh. setSeconds is the only place that
 * recomputes secondsPerFrame.
 */
package com.jalvomex.photomusic;

import android.app.Application;
import android.util.DisplayMetrics;

import com.jalvomex.photomusic.model.ImageData;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MyApplication instance;

    /**
     * One image with its transition takes sliceCount + 21 preview steps.
     */
    public static int sliceCount = 9;
    /**
     * Derived by setSeconds: with the default 2 seconds and sliceCount 9, this is 2 / 30, about
     * 0.0667 s per step.
     */
    public static float secondsPerFrame;
    public static boolean isImageEditRequested;
    public static int lastScreen;
    public static int currentScreen;
    public static int screenWidth;
    public static int screenHeight;

    // Written by the rendering service while the preview reads it.
    public final List<String> selectedPaths = Collections.synchronizedList(new ArrayList<String>());
    public ArrayList<ImageData> imageItems = new ArrayList<>();
    public MusicTrack selectedMusic;
    public MusicTrack pendingSong;
    public boolean musicChanged;
    public boolean fromSdCardAudio;
    public int imageLimit = Integer.MAX_VALUE;
    public int frameResId = -1;
    public float defaultSeconds = 2f;
    private float seconds;
    private String selectedTheme = "Fade";
    private MusicTrack music;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // This must run after the display size is read and before any screen reads
        // secondsPerFrame, which stays 0 until it runs.
        setSeconds(defaultSeconds);
        MediaUtils.refresh();
    }

    public void setSeconds(float s) {
        seconds = s;
        // If sliceCount changes, it takes effect only on the next setSeconds call.
        secondsPerFrame = s / (sliceCount + 21);
    }

    public float getSeconds() {
        return seconds;
    }

    public String getSelectedTheme() {
        return selectedTheme;
    }

    public void setSelectedTheme(String theme) {
        selectedTheme = theme;
    }

    public void setMusic(MusicTrack track) {
        music = track;
    }

    public MusicTrack getMusic() {
        return music;
    }
}
