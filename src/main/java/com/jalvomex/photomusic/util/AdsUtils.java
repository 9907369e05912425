/*
 * Wraps the Mobile Ads calls that load a banner and create the full-screen ad for a unit id. The
 * constructor keeps nothing from its context.
 */
package com.jalvomex.photomusic.util;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.h;

public class AdsUtils {
    public AdsUtils(Context context) {
    }

    public void loadBanner(AdView adView) {
        adView.a(new e().a());
    }

    // A full-screen ad for the given unit, already loading.
    public static h loadGiftAd(Context context, String unitId) {
        h ad = new h(context);
        ad.a(unitId);
        ad.a(new e().a());
        return ad;
    }
}
