package com.qs10000.jls.yz.utils;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.qs10000.jls.yz.R;

/**
 * Countdown on a "get code" label: the label is disabled and shows the seconds left, then is
 * enabled again with "重新获取".
 */
public class TimeCountUtil extends CountDownTimer {

    private TextView tv;

    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时时回调
        tv.setEnabled(false);
        tv.setText(getText(millisUntilFinished));
    }

    @Override
    public void onFinish() {//计时完毕时触发
        tv.setEnabled(true);
        tv.setText("重新获取");
    }

    /**
     * "重新发送(59s)" with the seconds in the main colour and the rest in text_ad.
     */
    private SpannableStringBuilder getText(long millisUntilFinished) {
        return new SpanUtils()
                .append("重新发送(")
                .setForegroundColor(ContextCompat.getColor(tv.getContext(), R.color.text_ad))
                .append(String.valueOf(millisUntilFinished / 1000).concat("s"))
                .setForegroundColor(ContextCompat.getColor(tv.getContext(), R.color.main_color))
                .append(")")
                .setForegroundColor(ContextCompat.getColor(tv.getContext(), R.color.text_ad))
                .create();
    }
}
