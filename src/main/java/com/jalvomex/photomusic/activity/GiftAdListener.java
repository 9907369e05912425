package com.jalvomex.photomusic.activity;

// Loads the next gift ad when one closes.
class GiftAdListener extends com.google.android.gms.ads.a {
    final PreAct act;

    GiftAdListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onAdClosed() {
        act.giftAd.a(new com.google.android.gms.ads.e().a());
    }
}
