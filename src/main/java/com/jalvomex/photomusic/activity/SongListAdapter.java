/*
 * Shows song titles from a list that a search narrows. The full list is kept in songs, and shown
 * holds what is displayed. filterSongs builds a new list of the matches and refreshes the view. A
 * tap asks the PlaybackListener to select and play the song by its index in SongActEdit's full
 * list, not its filtered position.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Pro.MahaPro.videos01.videomaker.R;
import com.jalvomex.photomusic.model.MusicTrack;
import com.jalvomex.photomusic.util.PlaybackListener;

import java.util.ArrayList;

/**
 * The song titles, narrowed by the search; a tap selects and plays the song.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.Holder> {
    final Context context;
    final PlaybackListener listener;
    /**
     * The unfiltered list is never modified here, so each search filters from all songs.
     */
    final ArrayList songs;
    final SongActEdit edit;
    ArrayList shown;

    public SongListAdapter(Context context, PlaybackListener listener, ArrayList songs, SongActEdit edit) {
        this.context = context;
        this.listener = listener;
        this.songs = songs;
        this.edit = edit;
        // At first, shown is the same list as songs, so every song is displayed until a filter is
        // applied.
        this.shown = songs;
    }

    // Shows the songs whose titles contain the query, ignoring case; an empty query shows all.
    static void filterSongs(SongListAdapter adapter, String query) {
        ArrayList list = new ArrayList();
        for (Object song : adapter.songs) {
            // The match is a substring match in lowercase, so "Love" matches "lovesong". A null
            // query or a null title throws here.
            if (((MusicTrack) song).title.toLowerCase().contains(query.toLowerCase())) {
                list.add(song);
            }
        }
        // A fresh list is assigned, leaving songs untouched for the next query.
        adapter.shown = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicTrack song = (MusicTrack) shown.get(position);
        ((TextView) holder.itemView).setText(song.title);
        // indexOf maps the tapped song back to its position in the full list. For example, the
        // second match might be index 7. A song not present in edit.songs gives -1.
        holder.itemView.setOnClickListener(v -> listener.selectSong(edit.songs.indexOf(song), true));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
