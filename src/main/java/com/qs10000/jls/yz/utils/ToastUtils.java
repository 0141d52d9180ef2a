package com.qs10000.jls.yz.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a newer toast replaces the one still showing.
 */
public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
