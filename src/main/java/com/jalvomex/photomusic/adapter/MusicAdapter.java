/*
 * Loads the song list once, through SongActEdit.loadSongs, when the adapter is created, and
 * highlights the track stored in the app's pendingSong. A tap stores the tapped track there and
 * rebinds every row so that only the new choice stays highlighted. What happens to that choice is
 * up to the code that reads pendingSong.
 */
package com.jalvomex.photomusic.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.activity.PreAct;
import com.jalvomex.photomusic.activity.SongActEdit;
import com.jalvomex.photomusic.model.MusicTrack;

import java.util.ArrayList;

/**
 * The device's songs; a tap makes one the pending choice of the music dialog.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
    final PreAct act;
    /**
     * Raw list; each element is cast to MusicTrack when its row is bound.
     */
    final ArrayList songs;

    public MusicAdapter(PreAct act) {
        this.act = act;
        this.songs = SongActEdit.loadSongs(act);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(act).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicTrack song = (MusicTrack) songs.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(song.title);
        // Compared by reference, so a track is highlighted only when pendingSong is one of these
        // very objects, as a tap makes it.
        text.setTextColor(ContextCompat.getColor(act, song == act.app.pendingSong ? R.color.accent : R.color.black));
        text.setOnClickListener(v -> {
            act.app.pendingSong = song;
            // Redraws every row so the previous choice loses its accent colour.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
