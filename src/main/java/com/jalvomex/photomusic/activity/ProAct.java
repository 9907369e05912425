/*
 * Polls the static fields of SerVideoCre every half second to draw the progress bar and a status
 * line. Polling stops once savedPath is set or failed is true, and the final message is shown.
 * onDestroy removes any pending poll so it does not run after the screen is gone.
 */
package com.jalvomex.photomusic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.service.SerVideoCre;

/**
 * Shows SerVideoCre's progress, then where the video was saved or that it failed.
 */
public class ProAct extends AppCompatActivity {
    private final Handler handler = new Handler();
    private ProgressBar progressBar;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pro);
        progressBar = findViewById(R.id.pbProgress);
        statusText = findViewById(R.id.tvStatus);
        showState();
    }

    // Checks the service twice a second until it is done.
    private void showState() {
        // The bar is updated on every poll, including the final one, so it shows the last value
        // the service reported.
        progressBar.setProgress(SerVideoCre.progress);
        // A saved path is checked before failure, so the saved message wins if both are set.
        if (SerVideoCre.savedPath != null) {
            statusText.setText(getString(R.string.video_saved, SerVideoCre.savedPath));
        } else if (SerVideoCre.failed) {
            statusText.setText(R.string.video_failed);
        } else {
            statusText.setText(getString(R.string.video_saving, SerVideoCre.progress));
            // Only this branch reschedules, so polling ends at the first poll that finds the work
            // saved or failed.
            handler.postDelayed(this::showState, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on this handler, including the queued
        // showState.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
