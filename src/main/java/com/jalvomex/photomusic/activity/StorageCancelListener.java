/*
 * Cancel in the storage dialog only dismisses it, and PreAct stays as it was.
 */
package com.jalvomex.photomusic.activity;

import android.content.DialogInterface;

class StorageCancelListener implements DialogInterface.OnClickListener {
    final PreAct act;

    StorageCancelListener(PreAct act) {
        this.act = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
