/*
 * Lets a player tell its owner to select the song at an index, and whether a play action caused
 * it.
 */
package com.jalvomex.photomusic.util;

public interface PlaybackListener {
    void selectSong(int index, boolean fromPlay);
}
