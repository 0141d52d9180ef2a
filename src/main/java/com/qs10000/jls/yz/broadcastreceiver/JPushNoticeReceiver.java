/*
 * Routes JPush broadcasts by action: received notifications may be spoken and may trigger a list
 * refresh, tapped notifications open a screen, and registration and custom messages are only
 * logged. Both handlers read the title, alert text and an EXTRA JSON string from the intent's
 * bundle, and return early when EXTRA is absent. They then branch on the JSON "type" string.
 * Speech in either path happens only when SPUtils.getVoice returns true for the context. A
 * JSONException from parsing or from a missing key is caught and printed, so nothing further
 * happens for that notice.
 */
package com.qs10000.jls.yz.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.MyBillActivity;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.VoiceSpeechUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushNoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("guangbo context \uff1a" + context);
        Bundle bundle = intent.getExtras();
        // Calling equals on the constant string keeps a null action from throwing; it simply
        // matches no branch.
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) { // notification received
            receivingNotification(context, bundle);
        } else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) { // registration
            Logger.i("\u83b7\u53d6\u7b2c\u4e8c\u79cd\u4fe1\u606f");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) { // custom message
            Logger.i("\u81ea\u5b9a\u4e49\u6d88\u606f");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) { // user opened the notification
            Logger.i("\u7528\u6237\u70b9\u51fb\u6253\u5f00\u4e86\u901a\u77e5");
            openNotification(context, bundle);
        }
    }


    /**
     * Handles a notification the user tapped.
     *
     * @param bundle
     */
    private void openNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Logger.i(title);
        String content = bundle.getString("cn.jpush.android.ALERT");
        Logger.i(content);
        // A missing EXTRA gives null, and a notice without it carries nothing to act on.
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        if (extra == null) {
            return;
        }
        Logger.i(extra);
        try {
            JSONObject json = new JSONObject(extra);
            String type = json.getString("type");
            // sonOrderId is read with getString, so a payload without it throws here and skips the
            // switch, even for type "120".
            String sonOrderId = json.getString("sonOrderId");
            Bundle budnle = new Bundle();
            budnle.putString("sonOrderId", sonOrderId);
            // Types other than "120" and "5" match no case and leave the tap with no effect.
            switch (type) {
                // open the home page
                case "120":
                    Intent intent = new Intent(context, HomeActivity.class);
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                // order paid: speak and open the bill list
                case "5":
                    if (SPUtils.getVoice(context)){
                        VoiceSpeechUtil speechUtil = new VoiceSpeechUtil(context);
                        // The spoken text is the notification's alert content, not its title.
                        speechUtil.speak(content);
                    }
                    Intent billIntent = new Intent(context, MyBillActivity.class);
                    billIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(billIntent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an incoming notification.
     *
     * @param bundle
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Logger.i(title);
        String content = bundle.getString("cn.jpush.android.ALERT");
        Logger.i(content);
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        if (extra == null) {
            return;
        }
        Logger.i(extra);
        try {
            JSONObject json = new JSONObject(extra);
            String type = json.getString("type");
            // Only "3" and "5" act; any other type is logged above and then ignored.
            switch (type) {
                // speak only
                case "3":
                    if (SPUtils.getVoice(context)){
                        // A new VoiceSpeechUtil is built for each spoken notice rather than reused
                        // across broadcasts.
                        VoiceSpeechUtil speechUtil = new VoiceSpeechUtil(context);
                        speechUtil.speak(content);
                    }
                    break;
                // speak and refresh the ungot order list
                case "5":
                    if (SPUtils.getVoice(context)){
                        VoiceSpeechUtil speechUtil = new VoiceSpeechUtil(context);
                        speechUtil.speak(content);
                    }
                    Intent intent = new Intent();
                    // The broadcast has no extras, only this action, so any receiver registered
                    // for "HomePage_UnGet_Refresh" gets it.
                    intent.setAction("HomePage_UnGet_Refresh");
                    context.sendBroadcast(intent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
