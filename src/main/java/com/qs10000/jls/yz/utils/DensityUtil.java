package com.qs10000.jls.yz.utils;

import android.content.Context;

/**
 * Converts dp values to pixels for the screen's density.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 15dp on a 3.0 density screen gives 45px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
