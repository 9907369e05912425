/*
 * Shows a thumbnail for each drawable in FRAMES, or a None label for the first entry. A tap passes
 * that entry's drawable id, or -1, to PreAct.setFrame.
 */
package com.jalvomex.photomusic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.activity.PreAct;

/**
 * "None" and the frame overlays; a tap puts the frame over the preview.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    /**
     * -1 marks the no-frame entry at position 0 and is passed to setFrame as is. The order of this
     * array is the order on screen.
     */
    static final int[] FRAMES = {-1, R.drawable.frame_red, R.drawable.frame_blue, R.drawable.frame_gold};
    final PreAct act;

    public FrameAdapter(PreAct act) {
        this.act = act;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(act).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int resId = FRAMES[position];
        ImageView thumb = holder.itemView.findViewById(R.id.ivFrameThumb);
        // Rows are recycled, so the thumbnail is cleared explicitly. Otherwise a row reused for
        // None would keep the image of the frame it showed before.
        if (resId == -1) {
            thumb.setImageDrawable(null);
        } else {
            thumb.setImageResource(resId);
        }
        holder.itemView.findViewById(R.id.tvFrameNone).setVisibility(resId == -1 ? View.VISIBLE : View.GONE);
        // resId is captured on each bind, so a recycled row always reports the frame it now shows.
        holder.itemView.setOnClickListener(v -> act.setFrame(resId));
    }

    @Override
    public int getItemCount() {
        return FRAMES.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
