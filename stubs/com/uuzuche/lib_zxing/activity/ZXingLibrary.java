// Stand-in for android-zxingLibrary 2.x (com.uuzuche.lib_zxing): keeps the screen size that the
// ViewfinderView sizes its frame from.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    /** Smaller side of the screen in px, 0 until initDisplayOpinion is called. */
    public static int screenMinSide;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenMinSide = Math.min(dm.widthPixels, dm.heightPixels);
    }
}
