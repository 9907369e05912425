// Stand-in for the ad SDK's ad listener (ads are not rebuilt).
package com.google.android.gms.ads;

public abstract class a {
    public void onAdClosed() {
    }
}
