/*
 * Forwards every broadcast it receives to a listener as onAllNewsRead(0), whatever its action or
 * extras. Until a listener is set through the setter, broadcasts are ignored.
 */
package com.qs10000.jls.yz.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReadAllNewsBroadCastReceiver extends BroadcastReceiver {
    IsAllNewsReadListener isAllNewsReadListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isAllNewsReadListener != null) {
            isAllNewsReadListener.onAllNewsRead(0);
        }
    }

    public void setIsAllNewsReadListener(IsAllNewsReadListener isAllNewsReadListener) {
        this.isAllNewsReadListener = isAllNewsReadListener;
    }

    public interface IsAllNewsReadListener {
        void onAllNewsRead(int allRead);
    }
}
