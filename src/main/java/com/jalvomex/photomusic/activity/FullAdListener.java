package com.jalvomex.photomusic.activity;

// When the full ad closes, the next one loads and the video is made.
class FullAdListener extends com.google.android.gms.ads.a {
    final PreAct act;

    FullAdListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onAdClosed() {
        PreAct.reloadFullAd(act);
        PreAct.createVideoFromFileName(act);
    }
}
