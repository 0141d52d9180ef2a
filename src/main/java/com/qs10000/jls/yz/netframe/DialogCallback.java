package com.qs10000.jls.yz.netframe;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lzy.okgo.request.base.Request;
import com.qs10000.jls.yz.R;

/**
 * A JsonCallBack that shows a loading dialog from the start of the request to its end.
 */
public abstract class DialogCallback<T> extends JsonCallBack<T> {

    private Dialog dialog;

    public DialogCallback(Class<T> clazz, Activity activity) {
        super(clazz);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(View.inflate(activity, R.layout.loading, null));
    }

    /**
     * The dialog's text; subclasses give their own, e.g. while uploading.
     */
    public String setDialogMessage() {
        return "正在加载...";
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        ((TextView) dialog.findViewById(R.id.textView5)).setText(setDialogMessage());
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
