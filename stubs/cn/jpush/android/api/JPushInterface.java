// Stand-in for JPush's JPushInterface (cn.jpush.android.api), a push service: plain stand-in. Alias and tag
// requests are answered at once through the broadcast "cn.jpush.android.intent.RECEIVE_MESSAGE" to this app's
// JPushMessageReceiver (error code 0 = set; 6003/6005 = invalid alias/tags).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * In this stub init only logs, and only in debug mode; JPush's init starts the SDK and its
     * connection to the push service.
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Intent intent = result(context, "alias", sequence, TextUtils.isEmpty(alias) ? 6003 : 0);
        intent.putExtra("cn.jpush.android.ALIAS", alias);
        context.sendBroadcast(intent);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        boolean valid = tags != null && !tags.isEmpty();
        if (valid) {
            for (String tag : tags) {
                valid &= !TextUtils.isEmpty(tag);
            }
        }
        Intent intent = result(context, "tags", sequence, valid ? 0 : 6005);
        intent.putStringArrayListExtra("cn.jpush.android.TAGS", tags == null ? null : new ArrayList<>(tags));
        context.sendBroadcast(intent);
    }

    private static Intent result(Context context, String op, int sequence, int errorCode) {
        if (debugMode) {
            Log.d(TAG, op + " sequence " + sequence + " answered " + errorCode);
        }
        Intent intent = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("cn.jpush.android.OP", op);
        intent.putExtra("cn.jpush.android.SEQUENCE", sequence);
        intent.putExtra("cn.jpush.android.ERROR_CODE", errorCode);
        return intent;
    }
}
