// Stand-in for PictureSelector 2's PictureConfig (com.luck.picture.lib.config): selection mode and request code.
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int SINGLE = 1;
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
