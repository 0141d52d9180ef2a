/*
 * Turns a broadcast whose "info" extra is "open" or "close" into a listener callback with 1 or 0.
 * The listener is set through setIsBusinessStatus, and any other value does nothing.
 */
package com.qs10000.jls.yz.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IsBusinessBroadCastReceiver extends BroadcastReceiver {
    //0表示关闭接单状态，1表示开启接单状态
    public IsBusinessStatus isBusinessStatus;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getStringExtra("info").equals("open")){
            // The listener is optional; when none is registered, the status change is silently
            // dropped.
            if (isBusinessStatus != null){
                isBusinessStatus.onBusinessChange(1);
            }
        }else if (intent.getStringExtra("info").equals("close")){
            if (isBusinessStatus != null){
                isBusinessStatus.onBusinessChange(0);
            }
        }
    }

    public void setIsBusinessStatus(IsBusinessStatus isBusinessStatus) {
        this.isBusinessStatus = isBusinessStatus;
    }

    public interface IsBusinessStatus {
        void onBusinessChange(int status);
    }
}
