// Stand-in for the FFmpeg wrapper library's file helpers: the app's folders on external storage,
// and a file's duration read by the machine's ffprobe.
package com.videolib.libffmpeg;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class FfmpegUtils {
    public static File appDir;
    public static File tempDir;
    public static File audioDir;
    public static File videoDir;
    // The frame overlay PNG
    public static File frameFile;

    // Points the folders at the current external storage (MediaUtils.refresh, at the app's start).
    public static void locate() {
        appDir = new File(Environment.getExternalStorageDirectory(), "PhotoMusic");
        tempDir = new File(appDir, ".temp");
        audioDir = new File(appDir, "Audio");
        videoDir = new File(appDir, "Videos");
        frameFile = new File(tempDir, "frame.png");
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    // Milliseconds, or 0 when ffprobe can't read the file.
    public static long getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
