package com.qs10000.jls.yz.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, icon colour and drawing the window under the bar.
 */
public class StatusBarUtil {

    /**
     * What StatusBarLightMode answers: dark icons were set, or the system has no light mode.
     */
    private static final int LIGHT_MODE_ON = 1;
    private static final int LIGHT_MODE_NONE = 0;

    /**
     * Draws the window under a transparent status bar; the caller pushes its top views down by
     * the bar's height.
     */
    public static void setWindowFullScreen(Activity activity) {
        setFullScreenAndStatusBarText(activity, LIGHT_MODE_NONE);
    }

    /**
     * Like setWindowFullScreen, keeping dark status bar icons when mode is what
     * StatusBarLightMode answered after setting them.
     */
    public static void setFullScreenAndStatusBarText(Activity activity, int mode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (mode == LIGHT_MODE_ON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Turns the status bar icons dark (Android 6 and up); answers LIGHT_MODE_ON when it did.
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return LIGHT_MODE_ON;
        }
        return LIGHT_MODE_NONE;
    }

    /**
     * Colours the status bar. Before Lollipop the bar can only be made translucent, so a view of
     * the colour is laid under it and the content is kept below it.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        int color = ContextCompat.getColor(activity, colorResId);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
            View bar = new View(activity);
            bar.setBackgroundColor(color);
            ((ViewGroup) window.getDecorView()).addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }
}
