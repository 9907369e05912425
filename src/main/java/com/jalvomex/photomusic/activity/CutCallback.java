/*
 * Receives the result of the ffmpeg cut that SongActEdit starts. On success, it builds a
 * MusicTrack from the trimmed file's metadata and duration, adds the file to the media store and
 * makes it the app-wide selectedMusic. It then finishes with RESULT_OK. On failure, it only
 * dismisses the progress dialog and shows a message, so the edit screen stays open for another
 * try.
 */
package com.jalvomex.photomusic.activity;

import android.app.Activity;
import android.widget.Toast;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.MyApplication;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.util.AudioMetadata;
import com.jalvomex.photomusic.util.MediaUtils;
import com.videolib.libffmpeg.FfmpegCallback;

/**
 * The end of the cut: the trimmed file becomes the video's music and the screen returns, or a
 * message says it failed.
 */
public class CutCallback implements FfmpegCallback {
    final SongActEdit edit;

    public CutCallback(SongActEdit edit) {
        this.edit = edit;
    }

    /**
     * Progress lines are ignored, and the progress dialog stays as it is until success or failure.
     */
    @Override
    public void onProgress(String line) {
    }

    @Override
    public void onSuccess(String output) {
        edit.progressDialog.dismiss();
        MusicTrack track = new MusicTrack();
        track.title = new AudioMetadata(edit, edit.outputPath).title;
        track.path = edit.outputPath;
        track.duration = MediaUtils.getDuration(edit.outputPath);
        // The track title read just above is passed along, so the media store entry and the
        // selected track share one name.
        SongActEdit.addToMediaStore(edit, edit.outputPath, track.title);
        MyApplication.getInstance().selectedMusic = track;
        SongActEdit.mainFinished = true;
        // The result is set before finish so the caller of request 101 receives RESULT_OK.
        edit.setResult(Activity.RESULT_OK);
        edit.finish();
    }

    @Override
    public void onFailure(String output) {
        edit.progressDialog.dismiss();
        Toast.makeText(edit, R.string.song_cut_failed, Toast.LENGTH_LONG).show();
    }
}
