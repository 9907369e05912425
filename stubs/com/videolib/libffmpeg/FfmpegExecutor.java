// Stand-in for the FFmpeg wrapper library's runner: hands the arguments to the machine's ffmpeg
// off the UI thread and reports its output and result on the UI thread.
package com.videolib.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegExecutor {
    private static FfmpegExecutor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    public void execute(String[] args, FfmpegCallback callback) {
        new Thread(() -> {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
            command.addAll(Arrays.asList(args));
            StringBuilder output = new StringBuilder();
            int exit;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    String progress = line;
                    handler.post(() -> callback.onProgress(progress));
                }
                exit = process.waitFor();
            } catch (Exception e) {
                output.append(e);
                exit = -1;
            }
            String result = output.toString();
            boolean success = exit == 0;
            handler.post(() -> {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            });
        }).start();
    }
}
