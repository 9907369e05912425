/*
 * Keeps one process-wide AdsHelper, created on the first getInstance call; the context argument is
 * not used.
 */
package com.jalvomex.photomusic.util;

import android.content.Context;

public class AdsHelper {
    private static AdsHelper instance;

    public static synchronized AdsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }
}
