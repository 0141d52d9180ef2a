// Stand-in for PictureSelector 2's PictureMimeType (com.luck.picture.lib.config): the kind of media to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
