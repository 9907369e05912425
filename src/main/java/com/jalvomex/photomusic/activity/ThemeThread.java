package com.jalvomex.photomusic.activity;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.videolib.libffmpeg.FfmpegUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Prepares the music off the UI thread, then starts the preview on it.
class ThemeThread extends Thread {
    final PreAct act;

    ThemeThread(PreAct act) {
        this.act = act;
    }

    @Override
    public void run() {
        // The default music that prepareMusic falls back to ships with the app.
        File defaultMusic = new File(FfmpegUtils.tempDir, "temp.mp3");
        if (!defaultMusic.exists()) {
            try (InputStream in = act.getResources().openRawResource(R.raw.default_music);
                 OutputStream out = new FileOutputStream(defaultMusic)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                defaultMusic.delete();
            }
        }
        act.prepareMusic();
        act.runOnUiThread(new ThemeRunnable(act));
    }
}
