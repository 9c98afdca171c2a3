/*
 * Stand-in (not the PictureSelector library): one picked picture, see PictureSelector's stand-in.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The picture's file; the stand-in does not compress, so this is the picked file itself. */
    public String getCompressPath() {
        return path;
    }
}
