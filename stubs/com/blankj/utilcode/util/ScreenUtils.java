// Stand-in for AndroidUtilCode 1.x's ScreenUtils (com.blankj.utilcode.util): the screen width in pixels.
package com.blankj.utilcode.util;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Utils.sApp.getResources().getDisplayMetrics().widthPixels;
    }
}
