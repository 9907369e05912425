/*
 * A Glide target that puts the decoded preview frame bitmap into PreAct's previewImage once
 * loading finishes.
 */
package com.jalvomex.photomusic.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

// Shows a loaded preview frame.
class ImageLoadListener extends SimpleTarget<Bitmap> {
    final PreAct act;

    ImageLoadListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        // Each finished load replaces whatever frame was shown before.
        act.previewImage.setImageBitmap(bitmap);
    }
}
