// Stand-in for the FFmpeg wrapper library's response callback; every call comes on the UI thread.
package com.videolib.libffmpeg;

public interface FfmpegCallback {
    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);
}
