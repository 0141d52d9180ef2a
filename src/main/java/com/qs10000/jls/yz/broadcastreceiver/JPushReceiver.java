/*
 * Records in the common settings whether the latest alias and tag operations succeeded. The flag
 * is true only when the error code is 0, and false for any other code, so each result overwrites
 * the previous one.
 */
package com.qs10000.jls.yz.broadcastreceiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.utils.SPUtils;

/**
 * Stores the results of JPush alias and tag operations.
 */
public class JPushReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.i("jpush:" + jPushMessage.toString());
        if (jPushMessage.getErrorCode() == 0) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so this callback does not block.
            SPUtils.commonSetting(context).edit().putBoolean("hasAlias", true).apply();
        } else {
            SPUtils.commonSetting(context).edit().putBoolean("hasAlias", false).apply();
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.i("jpush:" + jPushMessage.toString());
        if (jPushMessage.getErrorCode() == 0) {
            SPUtils.commonSetting(context).edit().putBoolean("hasTags", true).apply();
        } else {
            SPUtils.commonSetting(context).edit().putBoolean("hasTags", false).apply();
        }
    }
}
