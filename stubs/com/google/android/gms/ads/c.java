// Stand-in for the ad SDK's ad request (ads are not rebuilt).
package com.google.android.gms.ads;

public class c {
}
