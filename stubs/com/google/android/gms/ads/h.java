// Stand-in for the ad SDK's full-screen ad (ads are not rebuilt): it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public h(Context context) {
    }

    // set the ad unit id
    public void a(String unitId) {
    }

    // load
    public void a(c request) {
    }

    // set the listener
    public void a(a listener) {
    }

    // is loaded
    public boolean a() {
        return false;
    }

    // show
    public void b() {
    }
}
