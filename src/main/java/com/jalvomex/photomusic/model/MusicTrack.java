/*
 * One song's id, title, file path, display name and length in milliseconds.
 */
package com.jalvomex.photomusic.model;

public class MusicTrack {
    public long id;
    public String title;
    public String path;
    // Milliseconds
    public long duration;
    public String displayName;
}
