package com.jalvomex.photomusic.activity;

import android.view.View;

// Shows the gift ad when one is loaded.
class AdImageClickListener implements View.OnClickListener {
    final PreAct act;

    AdImageClickListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onClick(View view) {
        if (act.giftAd.a()) {
            act.giftAd.b();
        }
    }
}
