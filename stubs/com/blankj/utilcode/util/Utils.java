// Stand-in for AndroidUtilCode 1.x's Utils (com.blankj.utilcode.util): keeps the app context for the other utils.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }
}
