/*
 * Signs a user in with a phone number and an SMS code inside RegisterActivity. The get-code button
 * checks the phone format, starts a 60-second countdown that disables the button, and requests a
 * six-digit code. The login button checks the phone and a six-character code, then posts the
 * encrypted phone, IP, code and MAC. On success it stores the token, user id, phone and profile
 * fields in preferences and sets the JPush alias and tags. It then shows StageTypeFragment when
 * userState is "4", or opens HomeActivity and finishes. A clickable span in the agreement text
 * opens the registration agreement in a web view.
 */
package com.qs10000.jls.yz.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.RegisterActivity;
import com.qs10000.jls.yz.activities.WebViewActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.LoginInfoBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.MatchUtils;
import com.qs10000.jls.yz.utils.PhoneInfoUtil;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

public class RegisterFragment extends BaseFragment {
    public Button bt_login;
    private EditText et_login_phone, et_login_code;
    private TimeCountUtil timeCountUtil;
    /**
     * Holds the single tag "0", added in initView and passed to JPushInterface.setTags after
     * login.
     */
    private Set<String> tags = new HashSet<>();
    /**
     * Created lazily on the first login with userState "4" and reused on later switches.
     */
    private StageTypeFragment stf;
    private RegisterActivity ra;

    @Override
    protected void initView(View view) {
        // The cast requires this fragment to be hosted by RegisterActivity; ra is later used to
        // switch to StageTypeFragment.
        ra = (RegisterActivity) getActivity();
        tags.add("0");
        et_login_phone = view.findViewById(R.id.et_login_phone);
        et_login_code = view.findViewById(R.id.et_login_code);
        TextView tv_login_get_code = view.findViewById(R.id.tv_login_get_code);
        bt_login = view.findViewById(R.id.bt_login);
        // 60000 ms total with a tick every 1000 ms, so the button shows roughly 59 down to 1
        // seconds before re-enabling.
        timeCountUtil = new TimeCountUtil(60000, 1000, tv_login_get_code);
        setOnclick(tv_login_get_code, bt_login);
        TextView tv_login_agreement = view.findViewById(R.id.tv_login_agreement);
        // The movement method is what lets taps reach the ClickableSpan. The transparent highlight
        // removes the colored box shown while the link is pressed.
        tv_login_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_login_agreement.setHighlightColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        tv_login_agreement.setText(new SpanUtils()
                .append("点击登录,即表示已阅读并同意")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_82))
                .appendLine("《用户注册协议》")
                .setClickSpan(clickableSpan)
                .setUnderline()
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_9e4))
                .create()
        );
    }

    /*
    0：注册协议
     */
    private ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "0");
            bundle.putString("url", UrlConstant.AGREEMENT + "?type=0");
            bundle.putString("title", "用户注册协议");
            readyGo(WebViewActivity.class, bundle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_get_code://获取验证码
                String phone = et_login_phone.getText().toString().trim();
                if (!MatchUtils.isMobileNO(phone)) {
                    ToastUtils.showToast(mContext, "请输入格式正确的手机号");
                } else {
                    getVerification();
                }
                break;
            case R.id.bt_login:
                String loginPhone = et_login_phone.getText().toString().trim();
                String code = et_login_code.getText().toString().trim();
                if (!MatchUtils.isMobileNO(loginPhone)) {
                    ToastUtils.showToast(mContext, "请输入格式正确的手机号");
                } else if (code.length() != 6) {
                    ToastUtils.showToast(mContext, "请输入正确的验证码");
                } else {
                    // The in-progress label is restored to "确定" when the server returns no data
                    // and on network errors.
                    bt_login.setText("登录中…");
                    login();
                }
                break;
        }
    }

    private void login() {
        KeyboardUtils.hideSoftInput(getActivity());
        OkGo.<LoginInfoBean>post(UrlConstant.REGISTER)
                .params("phone", RSAUtils.encryptData(et_login_phone.getText().toString().trim()))
                .params("loginIp", RSAUtils.encryptData(NetworkUtils.getIPAddress(true)))
                .params("smsCode", RSAUtils.encryptData(et_login_code.getText().toString().trim()))
                .params("mac", RSAUtils.encryptData(PhoneInfoUtil.getAddressMAC(mContext)))
                .params("loginSource", SOURCE)
                .params("loginPhoneType", PhoneInfoUtil.getSystemModel())
                .execute(new JsonCallBack<LoginInfoBean>(LoginInfoBean.class) {
            @Override
            public void onSuccess(Response<LoginInfoBean> response) {
                LoginInfoBean loginBean = response.body();
                if (loginBean != null) {
                    // A body without data means the login was refused. The button text is restored
                    // and the server message, if any, is shown.
                    if (loginBean.data != null) {
                        SPUtils.setToken(loginBean.data.token, mContext);
                        SPUtils.setUserID(loginBean.data.userId, mContext);
                        SPUtils.setPhone(et_login_phone.getText().toString().trim(), mContext);
                        SPUtils.setVoice(true, mContext);
                        JPushInterface.setAlias(mContext, 1, et_login_phone.getText().toString().trim());
                        JPushInterface.setTags(mContext, 2, tags);
                        SPUtils.userSetting(mContext).edit().putString("userState", loginBean.data.userState).apply();
                        if (!TextUtils.isEmpty(loginBean.data.name)) {
                            SPUtils.userSetting(mContext).edit().putString("name", loginBean.data.name).apply();
                        }
                        if (!TextUtils.isEmpty(loginBean.data.shopImg)) {
                            SPUtils.userSetting(mContext).edit().putString("shopImg", loginBean.data.shopImg).apply();
                        }
                        SPUtils.setPhone(et_login_phone.getText().toString().trim(), mContext);
                        // userState "4" keeps the user inside RegisterActivity on
                        // StageTypeFragment. Any other state goes to HomeActivity and closes this
                        // activity.
                        if ("4".equals(loginBean.data.userState)) {
                            if (stf == null)
                                stf = new StageTypeFragment();
                            ra.switchFragment(stf, true);
                        } else {
                            readyGo(HomeActivity.class);
                            getActivity().finish();
                        }
                    } else {
                        bt_login.setText("确定");
                        if (!TextUtils.isEmpty(loginBean.msg)) {
                            ToastUtils.showToast(mContext, loginBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<LoginInfoBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
                bt_login.setText("确定");
            }
        });
    }

    private void getVerification() {
        // The countdown starts before the request is sent, so it runs and blocks the button even
        // if sending fails.
        timeCountUtil.start();
        OkGo.<BaseBean>post(UrlConstant.SMS_VERIFICATION)
                .params("phone", RSAUtils.encryptData(et_login_phone.getText().toString().trim()))
                .params("type", RSAUtils.encryptData("1"))
                .params("size", RSAUtils.encryptData("6"))
                .params("smsCode", RSAUtils.encryptData("SMS_105030002"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                BaseBean baseBean = response.body();
                if (baseBean != null && baseBean.status == 1) {
                    ToastUtils.showToast(mContext, "验证码发送成功");
                    et_login_code.requestFocus();
                }
            }

            @Override
            public void onError(Response<BaseBean> response) {
                ToastUtils.showToast(mContext, "验证码发送失败");
            }
        });
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_register_new;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the text view after the fragment is
        // destroyed.
        timeCountUtil.cancel();
    }

    /**
     * Counts down on a text view: each tick disables it and shows the remaining seconds, and
     * finishing re-enables it with a retry label.
     */
    private class TimeCountUtil extends CountDownTimer {
        private TextView tv;

        /**
         * This form leaves tv null, and onTick and onFinish dereference it, so only the
         * three-argument constructor used in initView works here.
         */
        public TimeCountUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }


        public TimeCountUtil(long millisInFuture, long countDownInterval, @NonNull TextView tv) {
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
         * Whole seconds come from integer division. For example, 59400 ms gives 59 and shows
         * "重新发送(59s)", with only the number in the main color.
         */
        private SpannableStringBuilder getText(long millisUntilFinished) {
            return new SpanUtils()
                    .append("重新发送(")
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_ad))
                    .append(String.valueOf(millisUntilFinished / 1000).concat("s"))
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.main_color))
                    .append(")")
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_ad))
                    .create();
        }
    }
}
