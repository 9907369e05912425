/*
 * Converts the typed text to milliseconds and then to a waveform pixel position, stores it as
 * SongActEdit's startPos or endPos depending on which field has focus, and asks the editor to
 * redraw.
 */
package com.jalvomex.photomusic.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Seconds typed into the start or end text move that marker, once the waveform is initialized.
 */
public class TimeTextWatcher implements TextWatcher {
    final SongActEdit edit;

    public TimeTextWatcher(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Until a SoundFile is set the conversion has no sample rate to work with, so edits are
        // ignored.
        if (!edit.waveform.initialized) {
            return;
        }
        try {
            // Example: "2.5" becomes 2500 ms and then that time's pixel. Text that is not a
            // number, including an empty field while the user clears it, throws and leaves both
            // positions unchanged.
            int pos = edit.waveform.millisecsToPixels((int) (Double.parseDouble(s.toString()) * 1000));
            if (edit.startText.hasFocus()) {
                edit.startPos = pos;
            } else if (edit.endText.hasFocus()) {
                edit.endPos = pos;
            }
            edit.refreshLayout();
        } catch (NumberFormatException e) {
        }
    }
}
