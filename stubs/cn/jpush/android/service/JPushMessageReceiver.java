// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): turns the alias/tag result broadcast
// "cn.jpush.android.intent.RECEIVE_MESSAGE" into onAliasOperatorResult / onTagOperatorResult.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub passes on only alias and tag results; JPush's receiver also delivers messages,
        // notifications and connection changes to other callbacks.
        if (!"cn.jpush.android.intent.RECEIVE_MESSAGE".equals(intent.getAction())) {
            return;
        }
        ArrayList<String> tagList = intent.getStringArrayListExtra("cn.jpush.android.TAGS");
        Set<String> tags = tagList == null ? null : new LinkedHashSet<>(tagList);
        JPushMessage message = new JPushMessage(intent.getIntExtra("cn.jpush.android.SEQUENCE", 0),
                intent.getStringExtra("cn.jpush.android.ALIAS"), tags,
                intent.getIntExtra("cn.jpush.android.ERROR_CODE", -1));
        String op = intent.getStringExtra("cn.jpush.android.OP");
        if ("alias".equals(op)) {
            onAliasOperatorResult(context, message);
        } else if ("tags".equals(op)) {
            onTagOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
