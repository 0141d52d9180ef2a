/*
 * First step of changing the bound phone number, hosted by BindPhoneActivity. It shows the current
 * number taken from the activity, requests an SMS code for that number, and submits the typed code
 * as step "1" to the change-phone endpoint. A successful submit hands control to
 * PhoneVerificationStep2 through the activity's switchFragment. The phone and the code are
 * RSA-encrypted before sending. A TimeCountUtil tied to the resend view is started on each code
 * request and cancelled when the view is destroyed.
 */
package com.qs10000.jls.yz.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.BindPhoneActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.TimeCountUtil;
import com.qs10000.jls.yz.utils.ToastUtils;

public class PhoneVerificationStep1 extends BaseFragment {

    /**
     * Created once and kept, so later successes switch to the same step-two instance.
     */
    private PhoneVerificationStep2 pvf2;
    private BindPhoneActivity bpa;
    private TextView tv_verification_phone_step_1;
    private EditText et_verification_step_1;
    private TimeCountUtil timeCountUtil;

    @Override
    protected void initView(View view) {
        initTitle("填写验证码");
        bpa = (BindPhoneActivity) getActivity();
        tv_verification_phone_step_1 = view.findViewById(R.id.tv_verification_phone_step_1);
        // bpa.phone must be non-null before this view is built, because String.concat throws
        // NullPointerException on a null argument.
        tv_verification_phone_step_1.setText("请输入".concat(bpa.phone).concat("收到的短信验证码"));
        et_verification_step_1 = view.findViewById(R.id.et_verification_step_1);
        Button bt_save_step_1 = view.findViewById(R.id.bt_save_step_1);
        TextView tvVerification = view.findViewById(R.id.tv_verification_step_1);
        // onClick below handles both of these view ids.
        setOnclick(bt_save_step_1,tvVerification);
        // The timer is built with 60000 and 1000 and the resend view. Creating it here lets
        // onDestroyView cancel this same instance.
        timeCountUtil=new TimeCountUtil(60000,1000,tvVerification);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save_step_1:
                //校验
                if (et_verification_step_1.getText().toString().trim().length() <6) {
                    ToastUtils.showToast(mContext, "请输入格式正确的验证码");
                    return;
                }
                changePhone();
                break;
            case R.id.tv_verification_step_1:
                getVerification();
                break;
        }
    }

    private void saveAndNext() {
        if (pvf2 == null) {
            pvf2 = new PhoneVerificationStep2();
        }
        bpa.switchFragment(pvf2, true);
    }

    private void getVerification() {
            // The timer starts before the request is sent, so it runs whether or not the send
            // succeeds.
            timeCountUtil.start();
        // Every value is encrypted, including the literals. The "size" value "6" is the same
        // number as the minimum length onClick enforces.
        OkGo.<BaseBean>post(UrlConstant.SMS_VERIFICATION)
                .params("phone", RSAUtils.encryptData(bpa.phone))
                .params("type", RSAUtils.encryptData("1"))
                .params("size", RSAUtils.encryptData("6"))
                .params("smsCode", RSAUtils.encryptData("SMS_105030002"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean bean = response.body();
                        // Only status 1 gives the success toast. A body with another status shows
                        // nothing, while a failed request shows the failure toast.
                        if (bean != null && bean.status == 1) {
                            ToastUtils.showToast(mContext,"验证码发送成功");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        ToastUtils.showToast(mContext,"验证码发送失败");
                    }
                });
    }

    private void changePhone() {
        // The base params go with step "1" in plain text and the encrypted code. DialogCallback
        // takes the activity, unlike the JsonCallBack used for the SMS request.
        OkGo.<BaseBean>post(UrlConstant.CHANGE_PHONE).params(params)
                .params("step", "1")
                .params("smsCode", RSAUtils.encryptData(et_verification_step_1.getText().toString().trim()))
                .execute(new DialogCallback<BaseBean>(BaseBean.class, getActivity()) {

                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean bean = response.body();
                        // Only status 1 moves to step two. Any other status leaves the user on
                        // this page with no message.
                        if (bean != null && bean.status == 1) {
                        saveAndNext();
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        // The body's message is toasted when there is one; otherwise the kind of
                        // failure is.
                        if(response.body()!=null&& !TextUtils.isEmpty(response.body().msg)) {
                            NetExceptionToast.netExceptionToast(response.getException(), mContext, response.body().msg);
                        } else {
                            NetExceptionToast.netExceptionToast(response.getException(), mContext);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer made in initView. A rebuilt view gets a new one.
        timeCountUtil.cancel();
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_verification_step_1;
    }
}
