// Stand-in for the ad SDK's ad request builder (ads are not rebuilt).
package com.google.android.gms.ads;

public class e {
    // build
    public c a() {
        return new c();
    }
}
