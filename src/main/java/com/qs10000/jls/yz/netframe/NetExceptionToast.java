package com.qs10000.jls.yz.netframe;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Tells the user why a request failed, and when the server reports the login expired.
 */
public class NetExceptionToast {

    /**
     * The server's code for an invalid or expired token.
     */
    public static final int TOKEN_INVALID = 401;

    public static void netExceptionToast(Throwable e, Context context) {
        netExceptionToast(e, context, null);
    }

    /**
     * A non-empty msg is shown as it is; otherwise the text follows the kind of failure.
     */
    public static void netExceptionToast(Throwable e, Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(context, msg);
        } else if (e instanceof SocketTimeoutException) {
            ToastUtils.showToast(context, "网络连接超时,请稍后重试");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            ToastUtils.showToast(context, "网络连接失败,请检查网络");
        } else if (e instanceof JsonParseException) {
            ToastUtils.showToast(context, "数据解析异常");
        } else {
            ToastUtils.showToast(context, "服务器异常,请稍后重试");
        }
    }

    public static void TokenExceptionToast(BaseBean bean, Context context) {
        if (bean != null && bean.code == TOKEN_INVALID) {
            ToastUtils.showToast(context, bean.msg);
        }
    }
}
