/*
 * Lists SerCreatorIma.THEMES by name and highlights the app's selected theme. A tap does four
 * things: it records the new theme, sets the shared STOP flag, resets the preview playback and
 * calls PreAct.onActivityResult with request 103. It then rebinds the rows so the highlight moves
 * to the tapped name.
 */
package com.jalvomex.photomusic.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.activity.PreAct;
import com.jalvomex.photomusic.service.SerCreatorIma;
import com.jalvomex.photomusic.util.StateStore;

/**
 * The transitions SerCreatorIma draws; a tap re-renders the preview with the tapped one.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    final PreAct act;

    public ThemeAdapter(PreAct act) {
        this.act = act;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(act).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String name = SerCreatorIma.THEMES[position];
        TextView text = (TextView) holder.itemView;
        text.setText(name);
        // Names are compared with equals, so the stored theme must be one of these exact strings.
        text.setTextColor(ContextCompat.getColor(act, name.equals(act.app.getSelectedTheme()) ? R.color.accent : R.color.black));
        text.setOnClickListener(v -> {
            act.app.setSelectedTheme(name);
            // SerCreatorIma.save checks STOP before each frame, so a render that is still running
            // for the old theme stops writing.
            StateStore.getInstance().put("STOP", true);
            // The preview starts over from the first frame of the new render.
            act.playbackTask.resetPlayback();
            // Runs PreAct's own handling of request 103 with RESULT_OK and no data directly,
            // instead of waiting for a real result.
            act.onActivityResult(103, Activity.RESULT_OK, null);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return SerCreatorIma.THEMES.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
