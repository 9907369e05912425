/*
 * Opens the system's internal storage settings screen on top of PreAct, which stays open. The
 * button's identifier is ignored.
 */
package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

// Opens the system's storage settings from the low-storage alert.
class GoToSettingsListener implements DialogInterface.OnClickListener {
    final PreAct act;

    GoToSettingsListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        act.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }
}
