package com.jalvomex.photomusic.activity;

import android.os.AsyncTask;

import com.jalvomex.photomusic.model.MusicTrack;

import java.util.ArrayList;

/**
 * Reads the device's songs off the UI thread, lists them and shows the first one's name and range.
 */
public class LoadSongsTask extends AsyncTask<Void, Void, ArrayList> {
    final SongActEdit edit;

    public LoadSongsTask(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return SongActEdit.loadSongs(edit);
    }

    @Override
    protected void onPostExecute(ArrayList songs) {
        edit.songs = songs;
        SongActEdit.setupSongList(edit);
        if (songs.size() > 0) {
            edit.songPath = ((MusicTrack) songs.get(0)).path;
            SongActEdit.loadSelectedSong(edit);
        }
    }
}
