/*
 * Lists PreAct.speedOptions as tappable "seconds per image" entries. A tap stores the choice on
 * PreAct and in the application, and that recomputes secondsPerFrame. The tap then shows an
 * estimated video end time as mm:ss.
 */
package com.jalvomex.photomusic.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.MyApplication;

/**
 * The seconds each image shows; a tap sets the pace and the end time.
 */
public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.Holder> {
    final PreAct act;

    DurationAdapter(PreAct act) {
        this.act = act;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(act.inflater.inflate(R.layout.item_duration, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        float seconds = act.speedOptions[position];
        ((TextView) holder.itemView).setText(act.getString(R.string.seconds_per_image, seconds));
        holder.itemView.setOnClickListener(v -> {
            // The click listener captures this position's value, so each rebinding replaces the
            // listener with one for the new value.
            act.secondsPerImage = seconds;
            // This must come before the total below, which reads the secondsPerFrame that
            // setSeconds has just updated.
            act.app.setSeconds(seconds);
            // The total is truncated to whole seconds. For example, 5 images at 2 s give 10 −
            // (2/30 × 21) = 8.6, which becomes 8.
            int total = (int) (act.selectedImages.size() * seconds - MyApplication.secondsPerFrame * 21.0f);
            // 8 seconds shows as "00:08", and 75 shows as "01:15".
            act.endTimeText.setText(String.format("%02d:%02d", total / 60, total % 60));
        });
    }

    @Override
    public int getItemCount() {
        return act.speedOptions.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
