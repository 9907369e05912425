/*
 * One chosen picture, identified by the file path that SerCreatorIma decodes.
 */
package com.jalvomex.photomusic.model;

public class ImageData {
    public String path;
}
