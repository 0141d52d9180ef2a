// Stand-in for PictureSelector 2's LocalMedia (com.luck.picture.lib.entity): a picked image as a local file.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The picker hands back the image as it is: nothing is compressed. */
    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
